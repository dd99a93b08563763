/*
 * Replaces the activity's content with a new grid view in its loading state and registers the
 * activity and view with MainHolder. It then posts the online list's records, or null when none
 * are stored, to MainHolder's handler as message 6.
 */
package protect.eye.spirit.core;

import android.app.Activity;
import android.os.Message;

import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.ui.AppListView;
import protect.eye.spirit.ui.MainHolder;

/**
 * Puts the app grid on an activity.
 */
public class ActivityHelper {

    public static void showMainView(Activity activity) {
        AppListView view = new AppListView(activity);
        activity.setContentView(view);
        MainHolder.setActivity(activity);
        MainHolder.setListener(view);
        view.showLoading();
        Message.obtain(MainHolder.handler, 6, AppSettings.getSyncInfo(activity)).sendToTarget();
    }
}
