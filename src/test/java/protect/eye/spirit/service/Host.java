package protect.eye.spirit.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: runs the services that the app asked to start, as the system would (one instance
 * while it runs), and clears the app's static state after each test.
 */
public class Host {

	static FloatWindowService current;

	/** Delivers the next service start the app asked for; returns the running service. */
	public static FloatWindowService startNextService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent != null) {
			// A new instance is built only when none is running. Otherwise the start goes to the
			// live instance, matching the one-instance rule in the class comment.
			if (current == null || !FloatWindowService.running) {
				current = Robolectric.buildService(FloatWindowService.class, intent).create().get();
			}
			current.onStartCommand(intent, 0, 1);
			// Runs the main-thread work posted by onStartCommand, so its effects are visible when
			// this returns.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return current;
	}

	/**
	 * Destroys a running service first, then clears every static field the tests touch, so no
	 * state leaks into the next test.
	 */
	public static void reset() {
		if (current != null && FloatWindowService.running) {
			current.onDestroy();
		}
		current = null;
		FloatWindowManager.smallWindow = null;
		ReflectionHelpers.setStaticField(FloatWindowManager.class, "windowManager", null);
		FloatWindowManager.filterColor = 0;
		FloatWindowService.running = false;
		FloatWindowService.installing = false;
		ReflectionHelpers.setStaticField(FloatWindowService.class, "lightOn", false);
	}
}
