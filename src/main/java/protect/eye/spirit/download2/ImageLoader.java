/*
 * Starts one thread per image request; a null url is ignored, and the handler gets no message.
 */
package protect.eye.spirit.download2;

import android.os.Handler;

public class ImageLoader {
    public void loadBitmap(String url, int id, Handler handler) {
        if (null != url) {
            Thread thread = new Thread(
                    new ImageLoadTask(this, url, id, handler));
            thread.start();
        }
    }
}
