/*
 * Decides what the close button does: it either finishes the activity or shows the exit ad.
 */
package protect.eye.spirit;

import android.util.Log;
import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final ConfigActivity activity;
	
	CloseClickListener(ConfigActivity configActivity) {
		activity = configActivity;
	}

	@Override
	public void onClick(View v) {
		final int times = activity.launchTimes;
		Log.d("ConfigActivity", "times" + times);
		// This is the same test as ConfigActivity.onTouchEvent, so a tap on close and a tap
		// outside the panel act alike; shouldShowPopupAd is a fresh coin flip on each click.
		if (activity.skipExitAd || activity.popupShowing || !activity.shouldShowPopupAd()) {
			activity.finish();
		} else {
			activity.showExitAd();
		}
	}
}
