/*
 * In the background it refreshes AppList's static package lists and parses each record into an
 * AppConfig. Back on the main thread it gives the items to the view, shows the content and sets
 * AppState.loaded.
 */
package protect.eye.spirit.cache;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import protect.eye.spirit.model.AppConfig;
import protect.eye.spirit.ui.AppListView;

/**
 * Builds the grid's items from the list's records, then shows them on the view.
 */
public class LoadAppsTask extends AsyncTask<String, Void, List> {
    private final Activity activity;
    private final AppListView view;
    private final String[] records;

    public LoadAppsTask(Activity activity, AppListView view, String[] records) {
        this.activity = activity;
        this.view = view;
        this.records = records;
    }

    @Override
    protected List doInBackground(String... params) {
        // Refreshes AppList's static lists of installed packages, package names and launcher
        // activities before the items are built.
        AppList.getInstance(activity);
        List apps = new ArrayList();
        // A null record array still reaches onPostExecute as an empty list, so the view leaves its
        // loading state.
        if (records == null) {
            return apps;
        }
        // Record: id;title;alternative title;package;download address;icon address;priority
        for (String record : records) {
            // With limit -1, empty fields are kept, even at the end. For example, '1;T;A;p;u;;3'
            // gives 7 fields with fields[5] empty, so its icon address becomes null. A record with
            // fewer than 7 fields is skipped.
            String[] fields = record.trim().split(Constants.FIELD_SEPARATOR, -1);
            if (fields.length < 7) {
                continue;
            }
            try {
                AppConfig app = new AppConfig();
                // Only id and priority are trimmed and parsed. The text fields are kept exactly as
                // written, spaces included.
                app.id = Integer.parseInt(fields[0].trim());
                app.title = fields[1];
                app.altTitle = fields[2];
                app.packageName = fields[3];
                app.downloadUrl = fields[4];
                app.iconUrl = fields[5].length() == 0 ? null : fields[5];
                app.priority = Integer.parseInt(fields[6].trim());
                apps.add(app);
            } catch (NumberFormatException e) {
                // A record whose id or priority is no number is left out
            }
        }
        return apps;
    }

    @Override
    protected void onPostExecute(List apps) {
        view.setApps(apps);
        view.showContent();
        AppState.loaded = true;
    }
}
