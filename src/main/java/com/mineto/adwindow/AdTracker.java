package com.mineto.adwindow;

import android.content.Context;

/**
 * Remembers, for the running process, that the floating ad was clicked: a clicked ad is blocked
 * (not shown again) until the app restarts.
 */
public class AdTracker {

	/**
	 * Lives only in process memory, so a restart clears it and the ad may show again.
	 */
	static boolean clicked = false;

	public static boolean isAdBlocked() {
		return clicked;
	}

	public static void recordAdClick(Context context) {
		clicked = true;
	}
}
