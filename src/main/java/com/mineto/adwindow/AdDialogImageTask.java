package com.mineto.adwindow;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads the dialog's image off the main thread, then runs again on it to show the image.
 */
class AdDialogImageTask implements Runnable {
	final AdDialog owner;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap bitmap;

	AdDialogImageTask(AdDialog dialog) {
		owner = dialog;
	}

	@Override
	public void run() {
		// The same instance runs twice. First it runs on the worker thread, where bitmap is still
		// null. Then it is posted to the main looper and sets the image there. A failed download
		// posts nothing.
		if (bitmap == null) {
			bitmap = AdWindowManager.downloadBitmap(owner.owner.adinfo.imageUrl);
			if (bitmap != null) {
				handler.post(this);
			}
		} else {
			owner.imageView.setImageBitmap(bitmap);
		}
	}
}
