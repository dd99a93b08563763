/*
 * Hands the extras of each start command to DownloadTasks.startDownloadTask and returns at once.
 * Binding is not offered, so onBind returns null.
 */
package protect.eye.spirit.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.download2.DownloadTasks;

/**
 * Starts the grid's downloads: each start command runs one download on its own thread.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When extras are missing, the state defaults to 1 and the id to 0, while url, package and
        // tag come through as null.
        DownloadTasks.startDownloadTask(intent.getStringExtra(Constants.EXTRA_URL), this,
                intent.getIntExtra(Constants.EXTRA_STATE, 1),
                intent.getStringExtra(Constants.EXTRA_PACKAGE),
                intent.getIntExtra(Constants.KEY_ID, 0),
                intent.getStringExtra(Constants.KEY_TAG));
        // The service is not sticky, so after its process is killed it is restarted only for
        // pending start commands and is never handed a null intent.
        return START_NOT_STICKY;
    }
}
