package com.mineto.adwindow;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Settings of the floating ad window, read from the online parameters. Every default means "no ad".
 * Each read also refreshes showInterval, which callers read as a plain field.
 */
public class AdConfig {

	/** Minutes between two showings (online key "ad_win_interval"). */
	public static int showInterval = Integer.MAX_VALUE;

	/**
	 * A missing parameter reads as empty, so the numeric readers below fall back to their
	 * defaults.
	 */
	private static String read(Context ctx, String key) {
		String value = MobclickAgent.getConfigParams(ctx, key);
		return value == null ? "" : value.trim();
	}

	private static String param(Context ctx, String key) {
		// Every read refreshes showInterval first. A missing or non-numeric value gives
		// Integer.MAX_VALUE minutes, so without the parameter the ad is practically never shown
		// again.
		showInterval = (int) toLong(read(ctx, "ad_win_interval"), Integer.MAX_VALUE);
		return read(ctx, key);
	}

	private static long toLong(String value, long def) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean isAdEnabled(Context ctx) {
		// Needs both the switch "1" and a non-empty image parameter.
		return "1".equals(param(ctx, "ad_win_enabled")) && getAdConfig(ctx).length() > 0;
	}

	public static String getAdConfig(Context ctx) {
		return param(ctx, "ad_win_image");
	}

	public static int getAdId(Context ctx) {
		return (int) toLong(param(ctx, "ad_win_id"), -1);
	}

	public static String getAdLink(Context ctx) {
		return param(ctx, "ad_win_link");
	}

	public static int getAdX(Context ctx) {
		return (int) toLong(param(ctx, "ad_win_x"), 0);
	}

	public static int getAdY(Context ctx) {
		return (int) toLong(param(ctx, "ad_win_y"), 0);
	}

	public static String getAllowedRegions(Context ctx) {
		String regions = param(ctx, "ad_win_regions");
		// An unset list becomes "none", never empty.
		return regions.length() == 0 ? "none" : regions;
	}

	public static Long getOnlineTimeBefore(Context ctx) {
		return Long.valueOf(toLong(param(ctx, "online_time_before"), 0));
	}
}
