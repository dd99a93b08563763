// Stand-in for the analytics and online-parameter service, which cannot be reached here.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Online parameters are read from the local SharedPreferences file "umeng_online_params"; nothing
 * in the app writes it, only a test or a person trying the app. Events and page visits are only
 * logged.
 */
public class MobclickAgent {

	private static final String PARAMS_FILE = "umeng_online_params";

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "onEvent " + eventId);
	}

	/**
	 * No server is reachable, so nothing is fetched.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PARAMS_FILE, Context.MODE_PRIVATE).getString(key, "");
	}
}
