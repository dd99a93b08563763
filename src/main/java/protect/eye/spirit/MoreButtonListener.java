/*
 * Opens the settings dialog from the "more" button.
 */
package protect.eye.spirit;

import android.view.View;

class MoreButtonListener implements View.OnClickListener {

	final ConfigActivity activity;
	
	MoreButtonListener(ConfigActivity configActivity) {
		activity = configActivity;
	}
	
	@Override
	public void onClick(View view) {
		activity.showSettingsDialog();
	}

}
