/*
 * Dispatches messages by their what code: 1 updates download progress, 2 dispatches pending
 * downloads, 3 shows obj as text, 4 starts a download service, 5 hides the spinner and shows the
 * main view, and 6 runs a LoadAppsTask. Other codes are ignored. Every case except 1 and 3 reads
 * MainHolder's activity or listener.
 */
package protect.eye.spirit.ui;

import android.os.Handler;
import android.os.Message;

import protect.eye.spirit.core.ActivityHelper;
import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.LoadAppsTask;
import protect.eye.spirit.download2.DownloadTasks;

final class MessageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            case 1:
                DownloadTasks.updateProgress(msg);
                break;
            case 2:

                DownloadTasks.dispatchPending(MainHolder.activity, 1);
                break;
            case 3:

                AppSettings.showMessage((String) msg.obj);

                break;

            case 4:
                String[] keys = (String[]) msg.obj;
                // obj must be a String array of at least four entries whose third entry parses as
                // an integer; otherwise Integer.valueOf throws. The entries are passed in the
                // order 0, 2, 3, 1.
                DownloadTasks.startDownloadService(MainHolder.activity, keys[0],Integer.valueOf(keys[2]).intValue(),keys[3], keys[1]);
                break;
            case 5:

                MainHolder.listener.hideProgress();
                ActivityHelper.showMainView(MainHolder.activity);
                break;

            case 6:
                LoadAppsTask loadAppsTask = new LoadAppsTask(MainHolder.activity, MainHolder.listener, (String[]) msg.obj);
                loadAppsTask.execute(new String[0]);
                break;


        }
    }
}
