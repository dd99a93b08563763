package com.mineto.adwindow;

/**
 * Holds the time of the last ad showing or click, shared by AdWindowManager and AdWindowTouchListener.
 */
public class UpdateWindowService {

	/** Below 0 until read from "Ad_Time" in "user_info". */
	public static long lastAdTime = -1;
}
