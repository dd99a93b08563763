/*
 * Robolectric tests of ConfigActivity, the filter screen. Launching starts FloatWindowService,
 * which adds a coloured overlay window and posts a notification. The seek bar, ray menu, settings
 * dialog, share action, one-time hint screen and launch counter each store their choice in
 * "user_info" preferences and, where it applies, recolour the overlay. launch() is shared with
 * AdTest, and tearDown resets Host after each test.
 */
package protect.eye.spirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import protect.eye.spirit.service.FloatWindowManager;
import protect.eye.spirit.service.FloatWindowService;
import protect.eye.spirit.service.Host;
import protect.eye.spirit.service.ShareText;
import protect.eye.spirit1.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);

	/** Starts the screen as the launcher does; coin decides the popup and exit ad coin flips. */
	static ConfigActivity launch(boolean coin) {
		// Built but not yet created, so the random field can be swapped before onCreate uses it.
		ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class);
		// Replaces the activity's private "random" with a Coin, so every coin flip during launch
		// comes out as coin.
		ReflectionHelpers.setField(controller.get(), "random", new Coin(coin));
		ConfigActivity activity = controller.setup().get();
		// Runs the queued service start, so FloatWindowService is running before the assertions.
		Host.startNextService();
		// Two seconds of idling run the work the launch posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}

	static int overlayColor() {
		// The overlay colour is read from the background ColorDrawable of
		// FloatWindowManager.smallWindow.
		return ((ColorDrawable) FloatWindowManager.smallWindow.getBackground()).getColor();
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void launchShowsOverlayWithSavedLevelAndColourAndNotification() {
		// Saved colour 2 with no saved level; the assertion shows the level defaults to 45.
		prefs.edit().putInt("color", 2).commit();
		launch(false);
		assertTrue(FloatWindowService.running);
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The overlay must be one of the views added through the WindowManager.
		assertTrue(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().contains(FloatWindowManager.smallWindow));
		assertEquals(FloatWindowManager.getFilterColor(45, 2), overlayColor());
		// The launch notification has id 1 and the start_tip ticker text.
		assertEquals(app.getString(R.string.start_tip),
				shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).tickerText);
	}

	@Test
	public void seekBarRecoloursAndSavesButIgnoresValuesAbove80() {
		ConfigActivity activity = launch(false);
		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(60);
		assertEquals(60, prefs.getInt("filtercount", 0));
		assertEquals(FloatWindowManager.getFilterColor(60, 0), overlayColor());
		// 81 is above 80, so both the saved level and the colour stay at 60.
		activity.applyFilter(81);
		assertEquals(60, prefs.getInt("filtercount", 0));
		assertEquals(FloatWindowManager.getFilterColor(60, 0), overlayColor());
	}

	@Test
	public void rayMenuPicksColourAndHidesControlsWhileOpen() {
		ConfigActivity activity = launch(false);
		ViewGroup menu = activity.findViewById(R.id.ray_menu);
		// Child 0 is the main menu button; opening the menu hides the seek bar, close and more
		// buttons.
		menu.getChildAt(0).performClick();
		assertEquals(View.INVISIBLE, activity.seekBar.getVisibility());
		assertEquals(View.INVISIBLE, activity.closeButton.getVisibility());
		assertEquals(View.INVISIBLE, activity.moreButton.getVisibility());
		((ViewGroup) menu.getChildAt(1)).getChildAt(3).performClick();
		assertEquals(View.VISIBLE, activity.seekBar.getVisibility());
		assertEquals(View.VISIBLE, activity.moreButton.getVisibility());
		assertEquals(3, prefs.getInt("color", 0));
		assertEquals(FloatWindowManager.getFilterColor(45, 3), overlayColor());
		ImageView main = (ImageView) menu.getChildAt(0);
		assertEquals(R.drawable.pink, shadowOf(main.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void closeButtonAndTouchOutsideEndTheScreen() {
		ConfigActivity activity = launch(false);
		activity.findViewById(R.id.buttonCLose).performClick();
		assertTrue(activity.isFinishing());
		ConfigActivity other = launch(false);
		other.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(other.isFinishing());
	}

	@Test
	public void settingsDialogSwitchesLightSensorBootStartAndShares() {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// A light sensor is added before launch, so the service has one to listen to.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		ConfigActivity activity = launch(false);
		activity.findViewById(R.id.buttonMore).performClick();
		SettingsDialog dialog = (SettingsDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		CheckBox auto = dialog.findViewById(R.id.auto_box);
		CheckBox boot = dialog.findViewById(R.id.auto_start);
		assertFalse(auto.isChecked());
		// Defaults: the automatic light option is off and start at boot is on.
		assertTrue(boot.isChecked());

		auto.performClick();
		assertTrue(prefs.getBoolean("isAuto", false));
		// Running the service again applies the new setting: its lightListener is registered here
		// and unregistered after the second toggle.
		FloatWindowService service = Host.startNextService();
		assertTrue(sensors.hasListener((android.hardware.SensorEventListener) ReflectionHelpers.getField(service, "lightListener")));
		auto.performClick();
		assertFalse(prefs.getBoolean("isAuto", true));
		Host.startNextService();
		assertFalse(sensors.hasListener((android.hardware.SensorEventListener) ReflectionHelpers.getField(service, "lightListener")));

		boot.performClick();
		assertFalse(prefs.getBoolean("bootAuto", true));

		dialog.findViewById(R.id.buttonShare).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Under en-rUS the chooser wraps the English share text.
		assertEquals(ShareText.shareTextEn, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareTextFollowsTheLocale() {
		ConfigActivity activity = launch(false);
		shadowOf(app).clearNextStartedActivities();
		String[][] cases = {{"zh-rCN", ShareText.shareTextCn}, {"zh-rTW", ShareText.shareTextTw}};
		for (String[] c : cases) {
			// The activity's configuration gets the new locale too, so its resources carry the
			// language under test.
			RuntimeEnvironment.setQualifiers(c[0]);
			activity.getResources().getConfiguration().setLocale(app.getResources().getConfiguration().getLocales().get(0));
			activity.shareApp();
			Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(c[0], c[1], share.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void miuiHintShowsOnceAndItsButtonClosesIt() {
		// A home intent resolving to this launcher package makes the first launch start the hint
		// screen.
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.miui.home";
		info.activityInfo.name = "com.miui.home.launcher.Launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, info);

		launch(false);
		Intent hint = shadowOf(app).getNextStartedActivity();
		assertEquals(XiaoMiActivity.class.getName(), hint.getComponent().getClassName());
		// The second launch starts nothing: the hint is shown only once.
		launch(false);
		assertNull(shadowOf(app).getNextStartedActivity());

		XiaoMiActivity screen = Robolectric.buildActivity(XiaoMiActivity.class, hint).setup().get();
		screen.findViewById(R.id.buttonOk).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void launchCounterStopsAtFour() {
		// The counter grows by one per launch and stops at 4: 1, 2, 3, 4, 4.
		for (int i = 1; i <= 5; i++) {
			launch(false);
			assertEquals(Math.min(i, 4), prefs.getInt("times", 0));
		}
	}

	/** A Random whose coin flips always come out the same way. */
	static class Coin extends Random {
		/**
		 * Returned by every nextBoolean call; the other Random methods keep their normal
		 * behaviour.
		 */
		final boolean value;

		Coin(boolean value) {
			this.value = value;
		}

		@Override
		public boolean nextBoolean() {
			return value;
		}
	}
}
