// Stand-in for a download-with-notification library, which no registry serves.
package com.notification.progress;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Started with the extras id, iconId, appName and url, it downloads url into the app's external
 * files folder while notification id shows the progress, then replaces it with a finished
 * notification whose tap opens the file (the installer for an .apk).
 */
public class NotificationDownloadService extends IntentService {

	public NotificationDownloadService() {
		super("NotificationDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int id = intent.getIntExtra("id", 0);
		int icon = intent.getIntExtra("iconId", android.R.drawable.stat_sys_download);
		String appName = intent.getStringExtra("appName");
		String url = intent.getStringExtra("url");
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String name = Uri.parse(url).getLastPathSegment();
		File file = new File(getExternalFilesDir(null), name == null ? appName : name);
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(icon)
				.setContentTitle(appName).setOngoing(true).setProgress(100, 0, false);
		nm.notify(id, builder.build());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					nm.notify(id, builder.setProgress(100, percent, false).build());
				}
			}
			out.close();
			in.close();
		} catch (Exception e) {
			nm.notify(id, new Notification.Builder(this).setSmallIcon(icon).setContentTitle(appName)
					.setContentText(e.toString()).build());
			return;
		}
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent open = new Intent(Intent.ACTION_VIEW);
		open.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent tap = PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT);
		nm.notify(id, new Notification.Builder(this).setSmallIcon(icon).setContentTitle(appName)
				.setContentText(file.getName()).setContentIntent(tap).setAutoCancel(true).build());
	}
}
