/*
 * Handler whose delayed messages from PopupAd.showPopup dismiss the popup. It runs on the looper
 * of the thread that created it.
 */
package com.mineto.adwindow;

import android.os.Handler;
import android.os.Message;

class PopupDismissHandler extends Handler {
	final PopupAd owner;

	PopupDismissHandler(PopupAd popupAd) {
		owner = popupAd;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.dismissPopup();
		super.handleMessage(msg);
	}
}
