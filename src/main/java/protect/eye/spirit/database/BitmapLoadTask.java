/*
 * Loads one bitmap on a worker thread, trying AppSettings.loadBitmap twice and caching a non-null
 * result under the request code. It then waits a fixed two seconds and reports to the caller's
 * Handler.
 */
package protect.eye.spirit.database;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import protect.eye.spirit.ui.AppListAdapter;
import protect.eye.spirit.cache.AppSettings;

class BitmapLoadTask  implements Runnable { 
            final ImageLoader loader;
			final String url;
			final int requestCode;
			final Handler handler;
			BitmapLoadTask(ImageLoader loader, String s, int i, Handler handler) {
				this.loader = loader;
				url = s;
				requestCode = i;
				this.handler = handler;
			}

			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = AppSettings.loadBitmap(url);
					if (bitmap == null) {
						bitmap = AppSettings.loadBitmap(url);//重试一次
					}
					if (bitmap != null) {
						AppSettings.saveBitmap(requestCode, bitmap);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
                try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The url leaves AppListAdapter.loadingIcons whether or not the load worked, so a
				// later request for the same url can start again.
				AppListAdapter.loadingIcons.remove(url);
				// A failure posts a message with what 0 and the url in obj; success posts an empty
				// message with what 1.
				if (bitmap == null) {
					Message s = new Message();
					s.obj = url;
					handler.sendMessage(s);
				} else {
					handler.sendEmptyMessage(1);
				}
			}

			
        }
