/*
 * After boot completes, when the bootAuto preference is true or unset, caps a stored filter level
 * above 50 down to 30 and then starts the floating-window service if the allow_float setting
 * permits it.
 */
package protect.eye.spirit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootBroadCast extends BroadcastReceiver {

    SharedPreferences prefs;

    private int getFilterCount(Context context) {
        // Returns the stored level only when the protection state is on (true when unset) and a
        // value exists; otherwise it returns the default 45.
        if (prefs.getBoolean("state", true) && prefs.contains("filtercount")) {
            return prefs.getInt("filtercount", 45);
        } else {
            return 45;
        }
    }
    private void saveFilterCount(int count,Context context) {
        Log.d("ConfigActivity", "save " + count);
        prefs.edit().putInt("filtercount", count).commit();
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        Log.d("BootBroadCast", "onReceive" + intent.getAction());
        // prefs must be assigned here before getFilterCount or saveFilterCount run, because both
        // read this field.
        prefs = context.getSharedPreferences("user_info", 0);
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") &&
                prefs.getBoolean("bootAuto", true)) {
            int count = getFilterCount(context);
            if(count > 50) {
                saveFilterCount(30,context);
            }
            if (FloatWindowService.isFloatAllowed(context)) {// 开机自启
                FloatWindowService.startFloatService(context);

            }
		}
	}

}
