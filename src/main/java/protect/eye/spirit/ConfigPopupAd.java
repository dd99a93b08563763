/*
 * Popup ad for the config screen. Dismissing it reveals the panel that setupViews hid while the ad
 * could be shown.
 */
package protect.eye.spirit;

import android.content.Context;
import android.view.View;

import com.mineto.adwindow.DisplayMode;
import com.mineto.adwindow.PopupAd;

import protect.eye.spirit1.R;

class ConfigPopupAd extends PopupAd {

    final ConfigActivity activity;

    ConfigPopupAd(ConfigActivity configActivity, String key, DisplayMode mode, View parent, Context context, int iconRes, int duration) {
        super(key, mode, parent, context, iconRes, duration);
        activity = configActivity;
    }

	@Override
	protected void dismissPopup() {
		// Without this the panel would stay invisible once the popup closes.
		activity.findViewById(R.id.layoutConfig).setVisibility(View.VISIBLE);
		super.dismissPopup();
	}
}
