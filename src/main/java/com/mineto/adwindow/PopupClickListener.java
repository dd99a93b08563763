/*
 * Forwards taps on the popup's background view to PopupAd.onAdClick, and the popup stays open
 * afterwards.
 */
package com.mineto.adwindow;

import android.view.View;

class PopupClickListener implements View.OnClickListener {
	final PopupAd owner;

	PopupClickListener(PopupAd popupAd) {
		owner = popupAd;
	}

	@Override
	public void onClick(View v) {
		owner.onAdClick();
	}
}
