/*
 * Copies a url to a path through AppSettings.saveToFile on a worker thread and reports the outcome
 * to a Handler.
 */
package protect.eye.spirit.database;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import protect.eye.spirit.cache.AppSettings;

class FileSaveTask implements Runnable {
			final ImageLoader loader;
			final String url;
			final String path;
			final Handler handler;
			FileSaveTask(ImageLoader loader, String url, String path,Handler handler) {
				this.loader = loader;
				this.url = url;
				this.path = path;
				this.handler = handler;
			}

			public void run() {
				try {
					AppSettings.saveToFile(url, path);
					// Success sends what 0 with no obj. A failure also has what 0, so the handler
					// tells them apart by obj holding the url.
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					Message failed = new Message();//a failure carries the url, as in BitmapLoadTask
					failed.obj = url;
					handler.sendMessage(failed);
				}
			}
		}
