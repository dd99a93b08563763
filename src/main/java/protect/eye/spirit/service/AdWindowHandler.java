/*
 * Main-thread handler that, on any message, puts the shared adBitmap into the adWindow icon when
 * that window exists; FloatWindowManager.initHandler creates it as adHandler.
 */
package protect.eye.spirit.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class AdWindowHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        Log.d("bitmapFromHttp", "bitmapFromHttp initHandler ");
        if (FloatWindowManager.adWindow != null) {
            Log.d("windowView adWindow initHandler", "adWindow null ");
            FloatWindowManager.adWindow.setIcon(FloatWindowManager.adBitmap);
        }

        Log.d("bitmapFromHttp initHandler ", "bitmapFromHttp initHandler handler = null  ");
    }
}
