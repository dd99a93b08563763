package com.mineto.adwindow;

import android.graphics.Bitmap;

/**
 * Downloads the dialog's image off the main thread, then runs again on it to show the image.
 */
class AdDialogImageTask implements Runnable {
	final AdDialog owner;
	private Bitmap bitmap;

	AdDialogImageTask(AdDialog dialog) {
		owner = dialog;
	}

	@Override
	public void run() {
		if (bitmap == null) {
			bitmap = AdWindowManager.downloadBitmap(owner.owner.adinfo.imageUrl);
			if (bitmap != null) {
				owner.imageView.post(this);
			}
		} else {
			owner.imageView.setImageBitmap(bitmap);
		}
	}
}
