package com.mineto.adwindow;

/**
 * Downloads the ad image at the address the window was made with, then tells the handler.
 */
class AdWindowImageLoader implements Runnable {
	final AdWindowManager owner;

	AdWindowImageLoader(AdWindowManager adWindowManager) {
		owner = adWindowManager;
	}

	@Override
	public void run() {
		// The bitmap is passed through a field. The empty message only signals that the field has
		// been written.
		owner.bitmap = AdWindowManager.downloadBitmap(owner.lastConfig);
		owner.handler.sendEmptyMessage(0);
	}
}
