/*
 * Starts a download on its own thread once DeviceState reports the device ready; otherwise it
 * shows a long toast and starts nothing.
 */
package protect.eye.spirit.database;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import protect.eye.spirit.core.NetworkUtils;
import protect.eye.spirit.core.StatsReporter;
import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.feature.util.DeviceState;

public class DownloadLauncher {
	private static Map activeDownloads = new HashMap();
	public static Map pendingTasks = new HashMap();
	public static void startDownload(String URL, Context context, int mode,
			String key, int type, String title) {
		if (DeviceState.isReady(context)) {
			// Each accepted request is reported to StatsReporter with its type before the task is
			// built.
			StatsReporter.getInstance().report(context,type,1);
			DownloadTask d = null;
			// Type 11111 saves into DeviceState.defaultDir with no notification and no
			// downloadingUrls entry. Any other type is first marked as downloading and shows the
			// progress notification with id 100 at 0. It then saves into the directory AppSettings
			// gives for that type.
			if (type == 11111) {
				d = new DownloadTask(URL, DeviceState.defaultDir, context, mode, key, type,
						title);
			} else {
				ImageLoader.downloadingUrls.add(URL);
				NetworkUtils.showNotification(android.R.drawable.stat_sys_download, context,
						Constants.NOTIFY_DOWNLOADING_TITLE,100,16,new Intent(),title,0);
				d = new DownloadTask(URL, AppSettings.getDownloadDir(type), context,
						mode, key, type, title);
			}
			new Thread(d).start();
		} else {
			Toast.makeText(context, Constants.MSG_CANNOT_DOWNLOAD, Toast.LENGTH_LONG)
					.show();
		}
	}

}
