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
    final String string;
    Bitmap bitmap;
    final int form;
    final Handler fractionScale;
    final ImageLoader detailTime;

    ImageLoadTask(ImageLoader detailTime, String photoSrc, int offsetExam,
                  Handler multiIntent) {
        this.detailTime = detailTime;
        this.string = photoSrc;
        this.form = offsetExam;
        this.fractionScale = multiIntent;
        bitmap = null;
    }

    @Override
    public void run() {
        try {
            bitmap = AppSettings.loadBitmap(string);
            if (null == bitmap) {
                bitmap = AppSettings.loadBitmap(string);
            }
            if (null != bitmap) {
                AppSettings.saveBitmap(form, bitmap);
            }
        } catch (Exception keepalive){
            keepalive.printStackTrace();
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException barrelLock) {
            barrelLock.printStackTrace();
        }
        AppListAdapter.loadedIcons.remove(string);
        if (null != fractionScale) {
            if (null == bitmap) {
                Message replyFilterIngredient = new Message();
                replyFilterIngredient.obj = string;
                fractionScale.sendMessage(replyFilterIngredient);
            } else {
                    fractionScale.sendEmptyMessage(1);
            }
        }
    }
}
