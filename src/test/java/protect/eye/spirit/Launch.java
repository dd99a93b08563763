/*
 * Boots the app the way a home screen would and reports what it shows. It resolves the launcher
 * activity from the package manager and drives it to the resumed state. It then builds the service
 * that activity asked to start, since Robolectric only records service starts. After two seconds
 * of simulated main-looper time it prints the activity, the seek bar level, FloatWindowManager's
 * colour index, whether the overlay is up and the ticker of notification 1, and saves a PNG of the
 * screen.
 */
package protect.eye.spirit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import protect.eye.spirit.service.FloatWindowManager;
import protect.eye.spirit.service.FloatWindowService;
import protect.eye.spirit1.R;

/**
 * Starts the app in its host as a launcher does: the manifest's launcher activity, then the
 * service it starts. Prints what the screen shows and writes target/screen.png. Run it alone with
 * mvn -q test -Dtest=Launch (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume, so anything the activity starts in those
		// callbacks has been recorded by the next line.
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		// The first recorded service start is the one the launcher activity made, and its intent
		// is handed to the service as it is.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
		// Lets posted and delayed main-thread work, up to two seconds ahead, run before anything
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		SeekBar seekBar = activity.findViewById(R.id.seekBar1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(1);
		System.out.println("screen: " + activity.getClass().getName());
		System.out.println("filter level: " + seekBar.getProgress() + " of " + seekBar.getMax());
		System.out.println("colour index: " + FloatWindowManager.filterColor);
		System.out.println("overlay shown: " + FloatWindowManager.isWindowShown());
		System.out.println("notification: " + (notification == null ? "none" : notification.tickerText));

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		// The decor view holds only the activity's own views, so when the overlay is shown its
		// tint is painted over the capture. The tint is the colour that the seek bar's level and
		// the colour index give.
		if (FloatWindowManager.isWindowShown()) {
			canvas.drawColor(FloatWindowManager.getFilterColor(seekBar.getProgress(), FloatWindowManager.filterColor));
		}
		File out = new File("target/screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
