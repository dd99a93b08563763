package com.mineto.adwindow;

import android.os.Handler;
import android.os.Message;

/**
 * Puts the downloaded bitmap on the ad view, like service/AdWindowHandler does for the filter window.
 */
class AdWindowHandler extends Handler {
	final AdWindowManager owner;

	/**
	 * The Handler uses the looper of the creating thread, so it must be made on the main thread
	 * for setIcon to touch the view.
	 */
	AdWindowHandler(AdWindowManager adWindowManager) {
		owner = adWindowManager;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.adView.setIcon(owner.bitmap);
	}
}
