/*
 * Starts app sharing from the settings dialog's share button.
 */
package protect.eye.spirit;

import android.view.View;

class ShareClickListener implements android.view.View.OnClickListener {

	final SettingsDialog dialog;
	ShareClickListener(SettingsDialog s) {
		dialog = s;
	}

	@Override
	public void onClick(View v) {
		// Goes through the dialog's activity, which owns shareApp.
		dialog.activity.shareApp();
	}

}
