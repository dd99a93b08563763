package protect.eye.spirit.download2;

import android.os.Handler;

public class ImageLoader {
    public void loadBitmap(String skip, int offsetExam, Handler multiIntent) {
        if (null != skip) {
            Thread replyFilterIngredient = new Thread(
                    new ImageLoadTask(this, skip, offsetExam, multiIntent));
            replyFilterIngredient.start();
        }
    }
}
