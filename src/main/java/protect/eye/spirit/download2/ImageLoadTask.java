/*
 * Loads one bitmap on a worker thread, calling loadBitmap a second time if the first call returns
 * null, and saves the result under the given id. It then waits two seconds and tells the handler:
 * a message with the url in obj on failure, or an empty message with what 1 on success.
 */
package protect.eye.spirit.download2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.ui.AppListAdapter;

/*
        * 加载图片并通知 Handler
        * */
class ImageLoadTask implements Runnable {
    final String url;
    Bitmap bitmap;
    final int id;
    final Handler handler;
    final ImageLoader loader;

    ImageLoadTask(ImageLoader loader, String url, int id,
                  Handler handler) {
        this.loader = loader;
        this.url = url;
        this.id = id;
        this.handler = handler;
        bitmap = null;
    }

    @Override
    public void run() {
        try {
            bitmap = AppSettings.loadBitmap(url);
            if (null == bitmap) {
                bitmap = AppSettings.loadBitmap(url);
            }
            if (null != bitmap) {
                AppSettings.saveBitmap(id, bitmap);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The url is removed from AppListAdapter.loadingIcons before the handler is told, whether
        // or not loading succeeded.
        AppListAdapter.loadingIcons.remove(url);
        if (null != handler) {
            if (null == bitmap) {
                // A new Message has what 0, which lets the handler tell failure apart from the
                // what 1 success.
                Message failed = new Message();
                failed.obj = url;
                handler.sendMessage(failed);
            } else {
                    handler.sendEmptyMessage(1);
            }
        }
    }
}
