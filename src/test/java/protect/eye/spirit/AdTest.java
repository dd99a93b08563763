/*
 * Robolectric tests of ConfigActivity's ad slots: the ad button driven by AdButtonController, the
 * popup ad shown on launch, and the exit ad shown on close. Each ad is a semicolon-separated
 * record stored in the online-parameter preferences under key + "_US". Images are served by a
 * local GridServer and cached in ImageDatabase under the record's sixth field, so the popup and
 * exit tests launch once to fetch the image and again to show it. tearDown stops the server and
 * resets Host.
 */
package protect.eye.spirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mineto.adwindow.AdButtonController;
import com.mineto.adwindow.AdDialog;
import com.mineto.adwindow.DisplayMode;
import com.mineto.database.ImageDatabase;
import com.notification.progress.NotificationDownloadService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import protect.eye.spirit.core.GridServer;
import protect.eye.spirit.service.Host;
import protect.eye.spirit1.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rUS")
public class AdTest {

	final Application app = RuntimeEnvironment.getApplication();
	GridServer server;
	String base;

	@Before
	public void serveImage() throws Exception {
		server = new GridServer();
		// 4x4 blue image served to every ad that names an image.
		server.files.put("/ad.png", GridServer.png(4, 4, Color.BLUE));
		base = server.url("");
	}

	@After
	public void tearDown() {
		server.server.stop(0);
		Host.reset();
	}

	void config(String key, String value) {
		// The "_US" suffix picks the record for the en-rUS locale set by @Config.
		app.getSharedPreferences("umeng_online_params", Context.MODE_PRIVATE).edit().putString(key + "_US", value).commit();
	}

	Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Waits up to 100 rounds of 50 ms, about 5 s, for the background fetch to store the image
	 * under product, then fails if it is still missing.
	 */
	void waitForImage(String product) throws InterruptedException {
		ImageDatabase db = new ImageDatabase(app);
		for (int i = 0; i < 100 && !db.isExisted(product); i++) {
			Thread.sleep(50);
		}
		assertTrue(db.isExisted(product));
	}

	@Test
	public void adButtonShowsItsTitleAndATapOpensTheLink() {
		// The second field is the button's title and the fifth is its link; with "null" in the
		// image field and an empty fourth field, a tap opens the link directly.
		config("ad_main", "7;Try it;null;;http://127.0.0.1/link;prod;-");
		// false makes every coin flip lose, so neither popup nor exit ad interferes.
		ConfigActivity activity = ConfigActivityTest.launch(false);
		Button button = activity.findViewById(R.id.btnAdMain);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("Try it", button.getText().toString());
		// Drops activities started during launch, so nextActivity returns only what the tap
		// opened.
		shadowOf(app).clearNextStartedActivities();
		button.performClick();
		Intent open = nextActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/link", open.getDataString());
	}

	@Test
	public void adButtonTargetsAndDisplayModes() {
		ConfigActivity activity = ConfigActivityTest.launch(false);
		View card = activity.findViewById(R.id.lightlayout);
		shadowOf(app).clearNextStartedActivities();

		// A market address in the fourth field is opened directly; DONT_SHOW_AFTER_CLICKED then
		// hides the button.
		config("t1", "1;A;null;market://details?id=x;;prod;-");
		AdButtonController market = new AdButtonController("t1", R.id.btnAdMain, DisplayMode.DONT_SHOW_AFTER_CLICKED, card, activity, 0);
		market.updateVisibility();
		assertEquals(View.VISIBLE, card.findViewById(R.id.btnAdMain).getVisibility());
		card.findViewById(R.id.btnAdMain).performClick();
		assertEquals("market://details?id=x", nextActivity().getDataString());
		assertEquals(View.GONE, card.findViewById(R.id.btnAdMain).getVisibility());

		// An apk address in the fourth field starts NotificationDownloadService with it as the
		// "url" extra instead of opening an activity.
		config("t2", "2;B;null;http://127.0.0.1/app.apk;;prod;-");
		new AdButtonController("t2", R.id.btnAdMain, DisplayMode.ALWAYS_SHOW, card, activity, 0);
		card.findViewById(R.id.btnAdMain).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(NotificationDownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://127.0.0.1/app.apk", download.getStringExtra("url"));

		// With an image in the third field, the tap shows an AdDialog and opens nothing until the
		// dialog's content view is tapped.
		config("t3", "3;C;" + base + "/ad.png;;http://127.0.0.1/img;prod;-");
		new AdButtonController("t3", R.id.btnAdMain, DisplayMode.ALWAYS_SHOW, card, activity, 0);
		card.findViewById(R.id.btnAdMain).performClick();
		AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(nextActivity());
		((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals("http://127.0.0.1/img", nextActivity().getDataString());

		// Offline, a tap shows an alert whose positive button opens the wireless settings; the
		// looper is idled so the work posted by that click runs.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		card.findViewById(R.id.btnAdMain).performClick();
		AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextActivity().getAction());
	}

	@Test
	public void buttonDisplayModes() {
		ConfigActivity activity = ConfigActivityTest.launch(false);
		View card = activity.findViewById(R.id.lightlayout);
		View button = card.findViewById(R.id.btnAdMain);
		// All controllers share key "m", so state kept for it carries over. SHOW_ONCE shows on the
		// first controller and hides on the second. DONT_SHOW_AFTER_COMPLETED still shows until
		// clicked, and ALWAYS_SHOW shows again after that.
		config("m", "5;M;null;;http://127.0.0.1/m;prod;-");
		AdButtonController once = new AdButtonController("m", R.id.btnAdMain, DisplayMode.SHOW_ONCE, card, activity, 0);
		once.updateVisibility();
		assertEquals(View.VISIBLE, button.getVisibility());
		new AdButtonController("m", R.id.btnAdMain, DisplayMode.SHOW_ONCE, card, activity, 0).updateVisibility();
		assertEquals(View.GONE, button.getVisibility());
		AdButtonController completed = new AdButtonController("m", R.id.btnAdMain, DisplayMode.DONT_SHOW_AFTER_COMPLETED, card, activity, 0);
		completed.updateVisibility();
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(View.GONE, button.getVisibility());
		new AdButtonController("m", R.id.btnAdMain, DisplayMode.ALWAYS_SHOW, card, activity, 0).updateVisibility();
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void popupAdCachesItsImageShowsOnALaterLaunchAndClosesAfterItsDelay() throws Exception {
		// The first launch with winning flips only fetches and caches the image; the popup appears
		// on a later launch.
		config("ad_popup", "9;P;" + base + "/ad.png;;http://127.0.0.1/popup;popup-prod;-");
		ConfigActivityTest.launch(true);
		waitForImage("popup-prod");

		ConfigActivity later = ConfigActivityTest.launch(true);
		// While a popup ad is pending, the controls stay invisible.
		assertEquals(View.INVISIBLE, later.findViewById(R.id.layoutConfig).getVisibility());
		// The popup is shown only once the window gains focus.
		later.onWindowFocusChanged(true);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		shadowOf(app).clearNextStartedActivities();
		popup.getContentView().performClick();
		assertEquals("http://127.0.0.1/popup", nextActivity().getDataString());
		// Five seconds later the popup closes by itself and the controls come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(popup.isShowing());
		assertEquals(View.VISIBLE, later.findViewById(R.id.layoutConfig).getVisibility());
	}

	@Test
	public void closingShowsTheExitAdThenEnds() throws Exception {
		config("ad_bye", "4;E;" + base + "/ad.png;;http://127.0.0.1/bye;bye-prod;-");
		// showExitAd on this launch fetches the exit image; the next launch, with winning flips,
		// shows it when closing.
		ConfigActivityTest.launch(false).showExitAd();
		waitForImage("bye-prod");
		ConfigActivity activity = ConfigActivityTest.launch(true);
		activity.findViewById(R.id.buttonCLose).performClick();
		// Closing shows the exit popup and delays finishing until the 5 s have passed.
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoConfigNoAdShows() {
		// With no records set, no button or popup appears and close finishes at once.
		ConfigActivity activity = ConfigActivityTest.launch(true);
		activity.onWindowFocusChanged(true);
		assertEquals(View.GONE, activity.findViewById(R.id.btnAdMain).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutConfig).getVisibility());
		assertNull(shadowOf(app).getLatestPopupWindow());
		activity.findViewById(R.id.buttonCLose).performClick();
		assertTrue(activity.isFinishing());
	}
}
