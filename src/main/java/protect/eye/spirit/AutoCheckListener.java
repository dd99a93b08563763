/*
 * Saves the auto option from its checkbox and restarts the float service with the same value. It
 * uses the activity's prefs field, which SettingsDialog sets before it attaches this listener.
 */
package protect.eye.spirit;

import android.content.Intent;
import android.widget.CompoundButton;

import protect.eye.spirit.service.FloatWindowService;

class AutoCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

	final SettingsDialog dialog;
	/**
	 * This one Intent is reused, so each change overwrites the "auto" extra instead of adding to
	 * it.
	 */
	Intent serviceIntent;
	AutoCheckListener(SettingsDialog s) {
		dialog = s;
		serviceIntent = new Intent(dialog.activity, FloatWindowService.class);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			dialog.activity.prefs.edit().putBoolean("isAuto", true).commit();
			serviceIntent.putExtra("auto", true);
		} else {
			dialog.activity.prefs.edit().putBoolean("isAuto",false).commit();
			serviceIntent.putExtra("auto", false);
		}
		// Runs on every toggle, in both directions, so the service always receives the current
		// value.
		dialog.activity.startService(serviceIntent);

	}

}
