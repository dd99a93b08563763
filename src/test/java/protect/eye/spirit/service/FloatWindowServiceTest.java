/*
 * Tests FloatWindowService and FloatWindowManager in Robolectric. It covers the notification
 * switch for the overlay, the torch, screen on and off, the package installer check, light-sensor
 * levels, the boot receiver and the filter colour formula. Settings are read through the
 * "user_info" preferences, and notification 1's remote views are inflated to see which icon each
 * button shows. Broadcasts are followed by idling the main looper so receivers run before the
 * asserts. Host starts the recorded service and is reset after each test.
 */
package protect.eye.spirit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import protect.eye.spirit.ConfigActivity;
import protect.eye.spirit1.R;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);

	/**
	 * startFloatService only records the start; Host.startNextService creates that service and
	 * returns it.
	 */
	FloatWindowService start() {
		FloatWindowService.startFloatService(app);
		return Host.startNextService();
	}

	/**
	 * Inflates notification 1's content view and returns the resource id the ImageView's drawable
	 * came from, or 0 when none is set.
	 */
	int notificationIcon(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		View view = shadowOf(nm).getNotification(1).contentView.apply(app, null);
		Drawable icon = ((ImageView) view.findViewById(id)).getDrawable();
		return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
	}

	void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void notificationToggleSwitchesOverlayAndClosesTheOpenScreen() {
		// Setting up the screen starts the service, which Host then creates. The overlay starts
		// out shown with the switch on.
		ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		Host.startNextService();
		assertTrue(FloatWindowManager.isWindowShown());
		assertEquals(R.drawable.switch_on, notificationIcon(R.id.host_start));

		// The toggle hides the overlay, saves false under "state" and flips the icon. After 600 ms
		// of looper time the open screen is finishing.
		broadcast("triggle.protect1");
		assertFalse(FloatWindowManager.isWindowShown());
		assertFalse(prefs.getBoolean("state", true));
		assertEquals(R.drawable.switch_off, notificationIcon(R.id.host_start));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(screen.isFinishing());

		broadcast("triggle.protect1");
		assertTrue(FloatWindowManager.isWindowShown());
		assertTrue(prefs.getBoolean("state", false));
		assertEquals(R.drawable.switch_on, notificationIcon(R.id.host_start));
	}

	@Test
	public void torchTogglesOnlyWhereTheDeviceHasAFlash() {
		start();
		// Without the flash feature the torch broadcast leaves the icon off.
		broadcast("triggle.light1");
		assertEquals(R.drawable.light_off, notificationIcon(R.id.notify_light));
		// The reset lets the next start build a fresh service that sees the flash feature.
		Host.reset();

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		start();
		assertEquals(R.drawable.light_off, notificationIcon(R.id.notify_light));
		broadcast("triggle.light1");
		assertEquals(R.drawable.light_on, notificationIcon(R.id.notify_light));
		broadcast("triggle.light1");
		assertEquals(R.drawable.light_off, notificationIcon(R.id.notify_light));
	}

	@Test
	public void stoppingTheServiceReleasesALitTorch() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		FloatWindowService service = start();
		broadcast("triggle.light1");
		// The camera field is private, so it is read by reflection to check that it is released
		// when the service stops.
		Camera camera = ReflectionHelpers.getField(service, "camera");
		service.onDestroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void screenOffStopsPollingAndSensorScreenOnRestartsThem() {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// A light sensor plus "isAuto" set to true make the started service both register the
		// light listener and run a timer.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		prefs.edit().putBoolean("isAuto", true).commit();
		FloatWindowService service = start();
		assertNotNull(service.timer);
		assertTrue(sensors.hasListener(service.lightListener));
		// Screen off drops the timer and the listener, and screen on brings both back.
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertNull(service.timer);
		assertFalse(sensors.hasListener(service.lightListener));
		broadcast(Intent.ACTION_SCREEN_ON);
		assertNotNull(service.timer);
		assertTrue(sensors.hasListener(service.lightListener));
	}

	@Test
	public void overlayIsOffWhileThePackageInstallerIsOnTop() {
		FloatWindowService service = start();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// With the package installer's activity on top the overlay is hidden; with any other
		// activity it comes back.
		task.topActivity = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
		shadowOf(am).setTasks(Collections.singletonList(task));
		new TopActivityTask(service).run();
		// Idling the main looper lets work the task posted run before the check.
		broadcastsDelivered();
		assertFalse(FloatWindowManager.isWindowShown());
		task.topActivity = new ComponentName("com.example", "com.example.Main");
		new TopActivityTask(service).run();
		broadcastsDelivered();
		assertTrue(FloatWindowManager.isWindowShown());
	}

	void broadcastsDelivered() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lightReadingsSetTheLevelByBand() {
		FloatWindowService service = start();
		// Each pair is a lux reading and the "filtercount" level expected right after it.
		float[][] bands = {{50, 70}, {150, 65}, {300, 55}, {500, 40}, {2000, 36}, {5000, 15}, {1000, 15}};
		for (float[] band : bands) {
			service.lightListener.onSensorChanged(SensorEventBuilder.newBuilder()
					.setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT)).setValues(new float[] {band[0]}).build());
			assertEquals("lux " + band[0], (int) band[1], prefs.getInt("filtercount", 0));
		}
		// With "state" false, a reading of 50 leaves the level at the last value, 15.
		prefs.edit().putBoolean("state", false).commit();
		service.lightListener.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT)).setValues(new float[] {50}).build());
		assertEquals(15, prefs.getInt("filtercount", 0));
	}

	@Test
	public void bootStartsTheServiceAndCapsAHeavyLevel() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// With "bootAuto" never set, a stored 70 is lowered to 30 at boot and the service starts.
		prefs.edit().putInt("filtercount", 70).commit();
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, prefs.getInt("filtercount", 0));
		assertNotNull(Host.startNextService());
		assertTrue(FloatWindowManager.isWindowShown());
		Host.reset();

		// With "bootAuto" false no start is recorded. Once it is true, a level of 50 is kept as it
		// is and the service starts.
		prefs.edit().putInt("filtercount", 50).putBoolean("bootAuto", false).commit();
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		prefs.edit().putBoolean("bootAuto", true).commit();
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, prefs.getInt("filtercount", 0));
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void filterColourRunsFromClearToTheModeTargetAndClamps() {
		// The full-strength colour for each mode, 0 to 4.
		int[] targets = {Color.argb(180, 10, 10, 0), Color.argb(180, 90, 90, 0), Color.argb(180, 90, 60, 0),
				Color.argb(180, 60, 0, 0), Color.argb(200, 0, 0, 0)};
		// Level 0 is fully clear, 80 and above give the target, and negative levels give the same
		// colour as 0.
		for (int mode = 0; mode < 5; mode++) {
			assertEquals(0, Color.alpha(FloatWindowManager.getFilterColor(0, mode)));
			assertEquals(targets[mode], FloatWindowManager.getFilterColor(80, mode));
			assertEquals(targets[mode], FloatWindowManager.getFilterColor(200, mode));
			assertEquals(FloatWindowManager.getFilterColor(0, mode), FloatWindowManager.getFilterColor(-5, mode));
		}
		// Level 40 in mode 0 gives alpha 90, half of the target's 180.
		assertEquals(Color.argb(90, 105, 95, 30), FloatWindowManager.getFilterColor(40, 0));
	}
}
