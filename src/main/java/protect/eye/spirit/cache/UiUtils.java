/*
 * Converts dp values to pixels using the display density, rescales bitmaps by a factor picked from
 * the screen's dpi bucket, and asks a launcher by broadcast to create a home-screen shortcut. The
 * methods share no state, and each reads display metrics or sends a broadcast through the Context
 * it is given.
 */
package protect.eye.spirit.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class UiUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 60 dp at density 1.5 gives 90.0 + 0.5, which is cast to 90, and at density
        // 2.625 gives 157.5 + 0.5, which is cast to 158.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static Bitmap scaleBitmap(Bitmap bm, Context context, int x, int y) {

        if (bm == null) return null;

        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Scale factor depends on the screen's density bucket
        if (200 < dpi && dpi <= 280) {
            matrix.postScale(1.0f, 1.0f);

        } else if (0 < dpi && dpi <= 200) {
            matrix.postScale(0.666f, 0.666f);

        } else if (280 < dpi && dpi <= 360) {
            matrix.postScale(1.333f, 1.333f);

        } else if (dpi > 360) {
            matrix.postScale(2.000f, 2.000f);

        }

        // The whole source area is used, so only the matrix scale changes the size, and filtering
        // is on to smooth the result.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, true);

        return resizedBitmap;
    }


    public static void addShortcut(Context context, String appName,
                                   Bitmap appIcon, Class mainClass) {

        // The request carries the name, a boolean extra set to false, the launch intent and the
        // icon bitmap. sendBroadcast returns at once, so whether a shortcut appears depends on the
        // receiver.
        Intent intent = new Intent(Constants.SHORTCUT_ACTION);

        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        intent.putExtra(Constants.SHORTCUT_FLAG_EXTRA, false);

        // The intent to be launched when the shortcut is clicked
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClass(context, mainClass);

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, appIcon);

        context.sendBroadcast(intent);

    }
}
