/*
 * Feeds AppConfig entries to the grid and builds a fresh AppItemView on every getView call without
 * reusing convertView. For each entry the icon is chosen in order: the system default, a cached
 * file on external storage, the installed package's icon, and for entries whose download URL is
 * "s" the icon and label of a resolved activity. Each later match overwrites the earlier ones. A
 * missing icon file starts an ImageLoader fetch, guarded by the static loadingIcons table and by
 * the per-adapter failedIcons table that ListHandler fills.
 */
package protect.eye.spirit.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import protect.eye.spirit.cache.AppList;
import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.BitmapCache;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.download2.ImageLoader;
import protect.eye.spirit.model.AppConfig;

public class AppListAdapter extends BaseAdapter {
    /**
     * Holds only the most recently built cell, and getView reads it through this field and the
     * local iv interchangeably.
     */
    private AppItemView currentItemView;
    private Handler handler;
    /**
     * Static, so an icon address marked here is not fetched again by any adapter instance in the
     * process.
     */
    public static Hashtable loadingIcons = new Hashtable();
    /**
     * This table is per instance, so recorded failures are dropped when AppListView.setApps
     * creates a new adapter.
     */
    public Hashtable failedIcons = new Hashtable();
    Context context;
    private PackageManager packageManager;
    /**
     * Static, so each new adapter replaces the list that getCount and getView read in every
     * instance.
     */
    public static List appList;

    public AppListAdapter(Context context, List list, Handler handler) {
        this.handler = handler;
        appList = list;
        this.context = context;
        // Loads AppList's installed-package data before getView reads packageNames and
        // resolvedApps.
        if (AppList.installedPackages == null) {
            AppList.getInstance(context);

        }
        packageManager = context.getPackageManager();

    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String iconPath = null;
        // convertView is ignored, so each call allocates a new cell, and that cell may register
        // its views in AppState.
        currentItemView = new AppItemView(this, context,
                (AppConfig) appList.get(position), position, parent);
        AppItemView iv = currentItemView;
        Drawable dr = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState())) {

            // Each entry's icon lives in a folder named by its id under APP_DIR on external
            // storage. Without mounted storage the default icon stays and no fetch starts.
            iconPath = Environment.getExternalStorageDirectory() + "/"
                    + Constants.APP_DIR


                    + ((AppConfig) appList.get(position)).id + "/"
                    + Constants.ICON_FILE_NAME + Constants.ICON_FILE_SUFFIX;
            File file = new File(iconPath);

            if (file.exists()) {


                dr = BitmapCache.getDrawable(context, iconPath);

            } else {
                // Icons are fetched only when sync info exists; the icon address is marked before the
                // fetch starts, so a failed fetch is not retried.
                if (AppSettings.getSyncInfo(context) != null) {


                    String iconUrl = ((AppConfig) appList.get(position)).iconUrl;

                    // An entry with a null iconUrl is never fetched, and an address already in
                    // loadingIcons is skipped even for a different entry.
                    if (iconUrl != null && !loadingIcons.containsKey(((AppConfig) appList.get(position)).iconUrl)) {

                        loadingIcons.put(
                                ((AppConfig) appList.get(position)).iconUrl, 1);

                        // failedIcons is filled by ListHandler with the addresses whose fetch failed.
                        if (!failedIcons.containsKey(iconUrl)) {

                            new ImageLoader().loadBitmap(
                                    ((AppConfig) appList.get(position)).iconUrl,
                                    ((AppConfig) appList.get(position)).id,
                                    handler);

                        }

                    }
                }
            }
        }

        String fname = ((AppConfig) appList.get(position)).title;
        // An empty or null title falls back to altTitle for the label.
        if (fname != null && !fname.equals("")) {
            this.currentItemView.titleView.setText(fname);
        } else {
            this.currentItemView.titleView
                    .setText(((AppConfig) appList.get(position)).altTitle);
        }
        this.currentItemView.iconView.setImageDrawable(dr);


        if (AppList.installedPackages == null) {
            AppList.getInstance(context);
        }

        Drawable d = null;
        // An installed package's own icon replaces the cached or default one. If the lookup
        // throws, the error is printed and the earlier drawable stays.
        if (AppList.packageNames.contains(((AppConfig) appList.get(position)).packageName)) {


            try {
                d = packageManager
                        .getApplicationIcon(((AppConfig) appList.get(position)).packageName);
                currentItemView.iconView.setImageDrawable(d);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        try {
            // Entries marked "s" take icon and label from the resolved activity list
            if ("s".equals(((AppConfig) appList.get(position)).downloadUrl)) {

                // The last appList entries map onto the last resolvedApps entries. For example,
                // with 20 resolved apps and 8 list entries, position 5 reads index 20 - (8 - 5) =
                // 17. An index out of range, or any other exception, is swallowed and the icon and
                // title set above remain.
                d = ((ResolveInfo) AppList.resolvedApps.get(AppList.resolvedApps.size() - (appList.size() - position))).activityInfo.loadIcon(context.getPackageManager());
                iv.iconView.setImageDrawable(d);

                iv.titleView.setText(((ResolveInfo) AppList.resolvedApps.get(AppList.resolvedApps.size() - (appList.size() - position))).activityInfo.loadLabel(context.getPackageManager()));

            }
        } catch (Exception arrExp) {

        }
        return iv;

    }

}
