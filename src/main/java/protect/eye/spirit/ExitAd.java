/*
 * Exit ad whose dismissal closes the config screen.
 */
package protect.eye.spirit;

import android.content.Context;
import android.view.View;

import com.mineto.adwindow.DisplayMode;
import com.mineto.adwindow.PopupAd;

class ExitAd extends PopupAd {
	
	final ConfigActivity activity;

	ExitAd(ConfigActivity configActivity, String key, DisplayMode mode, View parent, Context context, int iconRes, int duration) {
		super(key, mode, parent, context, iconRes, duration);
		activity = configActivity;
	}
	
	@Override
	protected void dismissPopup() {
		// Dismissing the ad ends the screen, so the exit path always finishes.
		activity.finish();
		super.dismissPopup();
	}

}
