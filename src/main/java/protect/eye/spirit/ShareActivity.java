/*
 * Base activity for screens that share the app and count launches. onCreate can hand a first start
 * off to another screen through getFirstStartIntent. Each resume may show the launcher hint screen
 * once, reports one-shot analytics flags, and counts the launch in "user_info". Subclasses supply
 * the start intent, ad container, hint screen and icon through the four hook methods.
 */
package protect.eye.spirit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.Locale;

import protect.eye.spirit.service.ShareText;

@SuppressWarnings("deprecation")
public class ShareActivity extends Activity {

	public static final String PREF_USER_INFO = "user_info";
	public static boolean proVersion = false;
	public static boolean notifyEnabled = false;
	public static boolean eyeCareMode = false;
	public static boolean nightMode = false;
	public static boolean rateShown = false;
	public static boolean autoStart = true;
	public static boolean firstRunDone = true;
	public static boolean shareShown = false;
	public static boolean updateChecked = false;
	/**
	 * Refreshed by countLaunch on each resume; it may be one above what is stored.
	 */
	protected int launchTimes;
	/**
	 * With the default of 4, the stored count stops at 4.
	 */
	protected int maxLaunchTimes = 4;
	protected boolean autoCountLaunch = true;
	/**
	 * When true, ConfigActivity closes without offering the exit ad.
	 */
	protected boolean skipExitAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences pref = getSharedPreferences("log", MODE_PRIVATE);
		Log.d("ShareActivity", "preferences.getBoolean" + pref.getBoolean("started", false));

		super.onCreate(savedInstanceState);
		// A missing "started" flag counts as a first start; the redirect only happens when a
		// subclass returns an intent.
		boolean logoed = pref.getBoolean("started", false);
		if (!logoed) {
			Intent s = getFirstStartIntent();
			if (s != null) {
				s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(s);
				// Returning here skips the analytics and update setup for this finished instance.
				finish();
				return;
			}
		}
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.update(this);
		Log.d("ShareActivity", "getAdContainerId()" + getAdContainerId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d("ShareActivity", "onResume");
		SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		// On a MIUI launcher the hint screen is shown once, before the launch counter exists.
		if (prefs.contains("times") == false && isMiuiHome(this)) {
			// This must come before countLaunch, because countLaunch creates "times" and the hint
			// would then never show; countLaunch then raises the 0 to 1.
			launchTimes = 0;
			prefs.edit().putInt("times", launchTimes).commit();
			Intent intent = getMiuiIntent();
			if (intent != null) {
				startActivity(intent);
			}
		}

		// Each flag is reported once and then cleared, so a flag set once produces a single event.
		if (prefs.getBoolean("eventid_noti", false) == true) {
			MobclickAgent.onEvent(this, "eventid_noti");
			prefs.edit().putBoolean("eventid_noti", false).commit();
		}

		if (prefs.getBoolean("eventid_noti_enter", false) == true) {
			MobclickAgent.onEvent(this, "eventid_noti_enter");
			prefs.edit().putBoolean("eventid_noti_enter", false).commit();
		}

		if (autoCountLaunch) {
			countLaunch();
		}
		MobclickAgent.onResume(this);

		super.onResume();
	}

	/**
	 * Hook methods; these defaults mean no redirect, no ad container, no hint screen and no icon.
	 */
	protected Intent getFirstStartIntent() {
		return null;
	}

	protected int getAdContainerId() {
		return 0;
	}

	protected Intent getMiuiIntent() {
		return null;
	}

	protected int getIconRes() {
		return 0;
	}

	/**
	 * Shares the app's text in the chooser: simplified Chinese for zh-CN, traditional for other
	 * Chinese locales, English otherwise.
	 */
	public void shareApp() {
		Locale locale = getResources().getConfiguration().locale;
		String text = ShareText.shareTextEn;
		if ("zh".equals(locale.getLanguage())) {
			text = "CN".equals(locale.getCountry()) ? ShareText.shareTextCn : ShareText.shareTextTw;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Asks the package manager for every activity that handles the home intent and returns true if
	 * any belongs to the launcher package named in the code, ignoring case.
	 */
	private boolean isMiuiHome(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> activities = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : activities) {
			if (ri.activityInfo.packageName.equalsIgnoreCase("com.miui.home")) {
				return true;
			}
		}
		return false;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null network info, meaning no active network, counts as offline.
		if ((info != null) && info.isConnected()) {
			Log.d("service getNetworkState", "getNetworkState true");
			return true;
		} else {
			Log.d("service getNetworkState", "getNetworkState false");
			return false;
		}
	}

	// Counts launches up to the limit; the counter goes one past it only when online.
	public void countLaunch() {
		// The in-memory counter is reset to the stored value, or 0, on every call.
		SharedPreferences pref = getSharedPreferences(PREF_USER_INFO, MODE_PRIVATE);
		launchTimes = 0;
		if (pref.contains("times")) {
			launchTimes = pref.getInt("times", 0);
		}
		// For example, a stored 3 becomes 4 and is saved; a stored 4 stays 4.
		if (launchTimes < maxLaunchTimes) {
			launchTimes++;
			pref.edit().putInt("times", launchTimes).commit();
		}

		if (launchTimes == maxLaunchTimes && isNetworkAvailable()) {
			// This increment is never saved, so online the field reads 5 while the stored value
			// stays 4.
			launchTimes++;
		}
	}
}
