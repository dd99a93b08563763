/*
 * Hears the activity's own toggle broadcast and schedules the check that may close the screen.
 */
package protect.eye.spirit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProtectReceiver extends BroadcastReceiver {

	final ConfigActivity activity;

	ProtectReceiver(ConfigActivity configActivity) {
		activity = configActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("triggle.protect1".equals(intent.getAction())) {
			// The 500 ms delay gives the window time to change state before FinishCheckTask checks
			// it.
			activity.handler.postDelayed(new FinishCheckTask(this), 500);
		}
	}
}
