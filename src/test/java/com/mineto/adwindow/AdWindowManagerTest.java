/*
 * Robolectric tests of AdWindowManager.freshAdWindow. With settings that allow the ad, the manager
 * adds one AdView to the container, loads the ad image from a local GridServer, and a touch opens
 * the link and blocks later ads. Each single setting that disallows the ad leaves the container
 * empty. reset() clears the process-wide state and rewrites both preference files before each
 * scenario, so scenarios inside one test do not leak into each other.
 */
package com.mineto.adwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;


import java.lang.reflect.Field;

import protect.eye.spirit.core.GridServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rUS")
public class AdWindowManagerTest {
	private static final long HOUR = 3600000L;
	private Application app;
	private GridServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new GridServer();
		// 7x5 red image; the first test checks the width 7 and a red pixel to prove this exact
		// file was shown.
		server.files.put("/ad.png", GridServer.png(7, 5, Color.RED));
		// Root of the local server; both the image and the landing address are built from it.
		base = server.url("");
	}

	@After
	public void tearDown() {
		// Delay 0 stops the server at once, so each test gets a fresh one.
		server.server.stop(0);
	}

	/** A fresh process: no manager, no ad time read yet, no click; settings that let the ad show. */
	private void reset() throws Exception {
		// The private static singleton is cleared through reflection, so getInstance builds a new
		// manager that reads the rewritten settings.
		Field instance = AdWindowManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UpdateWindowService.lastAdTime = -1;
		AdTracker.clicked = false;
		// Last ad two hours ago; with ad_win_interval "60" this passes the interval, while the
		// half-hour case in eachRefusalLeavesContainerEmpty does not.
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear()
				.putLong("Ad_Time", System.currentTimeMillis() - 2 * HOUR).commit();
		// Region "US" matches the en-rUS qualifier from @Config, and ad_win_id 3 is compared with
		// the stored adid in the refusal test.
		app.getSharedPreferences("umeng_online_params", Context.MODE_PRIVATE).edit().clear()
				.putString("ad_win_enabled", "1").putString("ad_win_id", "3")
				.putString("ad_win_image", base + "/ad.png").putString("ad_win_link", base + "/landing")
				.putString("ad_win_regions", "US").putString("ad_win_interval", "60").commit();
	}

	private SharedPreferences online() {
		return app.getSharedPreferences("umeng_online_params", Context.MODE_PRIVATE);
	}

	private SharedPreferences user() {
		return app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	private FrameLayout fresh() {
		FrameLayout container = new FrameLayout(app);
		AdWindowManager.getInstance(app).freshAdWindow(container);
		return container;
	}

	@Test
	public void showsDownloadedAdAndOpensLinkOnTouch() throws Exception {
		reset();
		long before = System.currentTimeMillis();
		FrameLayout container = fresh();
		// The single child is the AdView itself.
		assertEquals(1, container.getChildCount());
		AdView view = (AdView) container.getChildAt(0);
		// Showing the ad stamps Ad_Time with the current time.
		assertTrue(user().getLong("Ad_Time", 0) >= before);

		ImageView image = (ImageView) view.findViewById(R.id.ad_image);
		// The image arrives asynchronously: this polls up to 250 times 20 ms, about 5 s, idling
		// the main looper each round so a posted result can reach the ImageView.
		for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(7, shown.getWidth());
		// Pixel (3, 2) lies inside the 7x5 image.
		assertEquals(Color.RED, shown.getPixel(3, 2));

		// Ad_Time is zeroed so the assertion after the touch proves the touch itself writes it
		// again.
		user().edit().putLong("Ad_Time", 0).commit();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(base + "/landing", opened.getDataString());
		assertTrue(user().getLong("Ad_Time", 0) >= before);
		// After a click the tracker reports the ad blocked; the refusal test reaches the same
		// state by setting clicked directly.
		assertTrue(AdTracker.isAdBlocked());
	}

	@Test
	public void showsAdWhereRegionListNamesCountry() throws Exception {
		reset();
		// A comma-separated list shows the ad when any entry names the device country.
		online().edit().putString("ad_win_regions", "CN,US").commit();
		assertEquals(1, fresh().getChildCount());
	}

	@Test
	public void secondRefreshShowsTheAttachedAdOnce() throws Exception {
		reset();
		FrameLayout container = fresh();
		// Even with the cached ad time reset, a second refresh on the same container must not add
		// a second view.
		UpdateWindowService.lastAdTime = 0;
		AdWindowManager.getInstance(app).freshAdWindow(container);
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void eachRefusalLeavesContainerEmpty() throws Exception {
		reset();
		// Baseline: each following case changes exactly one setting from this state.
		assertEquals("the settings of reset() show the ad", 1, fresh().getChildCount());

		reset();
		online().edit().putString("ad_win_enabled", "0").commit();
		assertEquals("disabled", 0, fresh().getChildCount());

		reset();
		online().edit().remove("ad_win_image").commit();
		assertEquals("no image", 0, fresh().getChildCount());

		reset();
		online().edit().putString("ad_win_regions", "CN").commit();
		assertEquals("region", 0, fresh().getChildCount());

		reset();
		// A user timestamp equal to online_time_before (500 and 500) is refused; the timestamp has
		// to be earlier.
		user().edit().putLong("timestamp", 500L).commit();
		online().edit().putString("online_time_before", "500").commit();
		assertEquals("timestamp not before the online time", 0, fresh().getChildCount());

		reset();
		// A stored adid of 4, above the offered id 3, refuses the ad.
		user().edit().putInt("adid", 4).commit();
		assertEquals("older ad id", 0, fresh().getChildCount());

		reset();
		// Only half an hour since the last ad, inside the interval.
		user().edit().putLong("Ad_Time", System.currentTimeMillis() - HOUR / 2).commit();
		assertEquals("interval not passed", 0, fresh().getChildCount());

		reset();
		AdTracker.clicked = true;
		assertEquals("blocked", 0, fresh().getChildCount());

		reset();
		// With no active network the ad is refused.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("offline", 0, fresh().getChildCount());
	}
}
