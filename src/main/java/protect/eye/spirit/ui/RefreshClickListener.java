/*
 * On a tap with sync info present, saves the refresh state and shows the main view again. Without
 * sync info, it only shows the offline message.
 */
package protect.eye.spirit.ui;

import android.app.Activity;
import android.view.View;

import protect.eye.spirit.core.ActivityHelper;
import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.Constants;

class RefreshClickListener implements View.OnClickListener {

    final AppListView owner;
    final Activity activity;


    RefreshClickListener(AppListView owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;


    }

    @Override
    public void onClick(View view) {
        if (AppSettings.getSyncInfo(activity) != null) {
            AppSettings.saveState(activity, Constants.REFRESH_STATE);
            ActivityHelper.showMainView(activity);

        } else {
            AppSettings.showOfflineMessage(activity);
        }

    }
}
