/*
 * Keeps process-wide static references to the current activity, the app list view and a single
 * MessageHandler, so message handling can reach them without passing them around. setActivity and
 * setListener must run before any message that reads them is handled.
 */
package protect.eye.spirit.ui;

import android.app.Activity;
import android.os.Handler;

public class MainHolder {

    static Activity activity = null;
    static AppListView listener = null;
    public static Handler handler = new MessageHandler();


    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity act) {
        MainHolder.activity = act;
    }

    public static void setListener(AppListView listener1) {
        listener = listener1;
    }

}
