package protect.eye.spirit.database;

import android.os.Handler;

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
				} catch (IOException e) {
					e.printStackTrace();
				}
				 handler.sendEmptyMessage(0);
			}
		}
