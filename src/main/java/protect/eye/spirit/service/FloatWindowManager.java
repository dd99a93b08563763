/*
 * Holds the single full-screen translucent overlay view and its window parameters as static state,
 * and computes the overlay's tint from a filter level and colour mode. showSmallWindow builds the
 * overlay once, reading the saved level from user_info, and hideSmallWindow removes it and clears
 * smallWindow, so isWindowShown just tests that field. getWindowManager caches the system window
 * manager and records the last context, which saveFilterColor later uses, so saveFilterColor needs
 * an earlier show or hide call. getTopActivityName reports the foreground activity class for
 * periodic polling.
 */
package protect.eye.spirit.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.List;

public class FloatWindowManager {

    /**
     * 小悬浮窗的View的实例
     */
    public static FloatWindowView smallWindow;

    public static FloatWindowView adWindow;

    public static Handler adHandler;

    public static Bitmap adBitmap;

    /**
     * 小悬浮窗的参数
     */
    public static WindowManager.LayoutParams windowParams;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager windowManager;

    private static Context appContext;

    /**
     * Colour mode index that is passed as colorMode to getFilterColor; 0 takes the default branch.
     * loadFilterColor sets it from the color preference.
     */
    public static int filterColor = 0;

    /**
     * Linearly interpolates each ARGB channel from a mode-specific start toward a target, with k =
     * level/80 after clamping level to 0..80; alpha always starts at 0 and blue always ends at 0.
     * Example, default mode at level 40: k=0.5, alpha 0+0.5*180=90, red 200+0.5*(10-200)=105,
     * green 180+0.5*(10-180)=95, blue 60+0.5*(0-60)=30.
     */
    public static int getFilterColor(int level, int colorMode) {
        int aR = 0;
        int rR;
        int gR;
        int bR;
        int aT;
        int rT;
        int gT;
        int bT = 0;
        double k;
        if (level < 0) level = 0;
        else if (level > 80) level = 80;
        k = level / 80.0;
        // Any mode other than 1 to 4, including 0, uses the default branch.
        switch (colorMode) {
            case 1:
                aT = 180;
                rR = 180;
                gR = 180;
                bR = 0;
                rT = 90;
                gT = 90;
                break;
            case 2:
                aT = 180;
                rR = 180;
                gR = 120;
                bR = 60;
                rT = 90;
                gT = 60;
                break;
            case 3:
                aT = 180;
                rR = 120;
                gR = 0;
                bR = 0;
                rT = 60;
                gT = 0;
                break;
            case 4:
                aT = 200;
                rR = 50;
                gR = 50;
                bR = 0;
                rT = 0;
                gT = 0;
                break;
            default:
                aT = 180;
                rR = 200;
                gR = 180;
                bR = 60;
                rT = 10;
                gT = 10;
                break;
        }
        // The int casts truncate toward zero, so fractional channel values round down.
        return Color.argb((int) (aR + k * (aT - aR)), (int) (rR + k * (rT - rR)),
                (int) (gR + k * (gT - gR)), (int) (bR + k * (bT - bR)));
    }

    public static void initHandler() {
        adHandler = new AdWindowHandler();
    }

    public static void saveFilterColor(int color) {
        filterColor = color;
        appContext.getSharedPreferences("user_info", 0).edit().putInt("color", color).commit();
    }

    /**
     * 在屏幕上添加小悬浮窗。
     */
    public static void showSmallWindow(Context context) {
        // Besides returning the cached manager, this call stores the context in appContext.
        WindowManager windowManager = getWindowManager(context);
        if (smallWindow == null) {
            smallWindow = new FloatWindowView(context);

            // The parameters are built once and reused across show and hide cycles. The
            // not-focusable and not-touch-modal flags leave key focus and outside touches with the
            // windows underneath.
            if (windowParams == null) {
                windowParams = new WindowManager.LayoutParams();
                windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                windowParams.format = PixelFormat.TRANSLUCENT;
                windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                windowParams.width = WindowManager.LayoutParams.FILL_PARENT;
                windowParams.height = WindowManager.LayoutParams.FILL_PARENT;
                // Shifts the overlay 10 pixels up from the top edge.
                windowParams.y = -10;
            }
            // Clears any icon so that the overlay shows only its background tint.
            smallWindow.setIcon(null);
            smallWindow.setParams(windowParams);

            // The level comes from the user_info filtercount key, or 45 when it is unset.
            int filterCount = getFilterCount(context);

            float filterC = filterCount * 230 / 100f;
            smallWindow.setBackgroundColor(getFilterColor(filterCount, filterColor));
            windowManager.addView(smallWindow, windowParams);
        }
    }

    public static int loadFilterColor(Context context) {
        filterColor = context.getSharedPreferences("user_info", 0).getInt("color", 0);
        return filterColor;
    }

    public static boolean isWindowShown() {
        return smallWindow != null;
    }

    /**
     * Returns the class name of the top activity of the first running task, replacing names that
     * contain two fixed package prefixes with short labels. Any exception, such as an empty task
     * list or a refused call, gives "unknown".
     */
    public static String getTopActivityName(Context context) {
        String topActivityName = "";
        try {
            ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            topActivityName = runningTaskInfos.get(0).topActivity.getClassName();

            if ((topActivityName != null) && topActivityName.contains("com.tencent.mm")) {
                topActivityName = "weixin";
            } else if ((topActivityName != null) && topActivityName.contains("com.tencent.mobileqq")) {
                topActivityName = "qq";
            }
        } catch (Exception e) {
            topActivityName = "unknown";
        }
        return topActivityName;
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     */
    public static void hideSmallWindow(Context context) {
        // Does nothing when no overlay is shown. Nulling smallWindow afterwards lets the next
        // showSmallWindow create a fresh view.
        if (smallWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(smallWindow);
            smallWindow = null;
        }
    }

    /**
     * Returns the default 45 when the key is absent.
     */
    private static int getFilterCount(Context context) {
        if (context.getSharedPreferences("user_info", 0).contains("filtercount")) {
            SharedPreferences prefs = context.getSharedPreferences("user_info", 0);
            return prefs.getInt("filtercount", 45);
        } else {
            return 45;
        }
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     */
    private static WindowManager getWindowManager(Context context) {
        appContext = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

}
