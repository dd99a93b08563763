/*
 * Stores the boot option from its checkbox under "bootAuto", with no other side effect.
 */
package protect.eye.spirit;

import android.widget.CompoundButton;

class BootCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

	final SettingsDialog dialog;
	BootCheckListener(SettingsDialog s) {
		dialog = s;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// When the key is absent, SettingsDialog treats it as true, so an unchecked box is the
			// only way to store false.
			dialog.activity.prefs.edit().putBoolean("bootAuto", true).commit();
		} else {
			dialog.activity.prefs.edit().putBoolean("bootAuto",false).commit();
		}
	}
}
