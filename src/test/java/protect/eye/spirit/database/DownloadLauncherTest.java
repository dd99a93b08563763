/*
 * Runs DownloadLauncher and MultiThreadDownloader against a GridServer and checks the end results.
 * These are the file placed under AppSettings' download directory, the installer intent, the
 * stored preference, notifications, DbStore progress rows and the exact requests the server saw.
 * Each test gets a fresh server and mounted external storage, and DbStore is given the application
 * context before any download starts.
 */
package protect.eye.spirit.database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.core.GridServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadLauncherTest {
	private GridServer server;
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		server = new GridServer();
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DbStore.setAppContext(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The one-cell array carries the intent out of the lambda, which cannot assign a local.
	 * Waiting pumps the main looper until an activity start is recorded.
	 */
	private Intent waitForInstaller() throws InterruptedException {
		Intent[] started = new Intent[1];
		GridServer.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void downloadsRenamesChecksStoresAndOpensTheInstaller() throws Exception {
		byte[] apk = GridServer.apk();
		server.files.put("/a.apk", apk);
		String url = server.url("/a.apk");
		DownloadLauncher.startDownload(url, app, 1, "k", 7, "Title");
		Intent installer = waitForInstaller();
		File file = new File(AppSettings.getDownloadDir(7), "a.apk");
		assertEquals(Uri.fromFile(file), installer.getData());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The ".apks" name is the file while it downloads; after a good download only the renamed
		// ".apk" is left.
		assertFalse(new File(AppSettings.getDownloadDir(7), "a.apks").exists());
		// The preference under key "k" joins file name, id and title with semicolons.
		assertEquals("a.apk;7;Title", app.getSharedPreferences(Constants.PREFS_NAME, 0).getString("k", null));
		assertNotNull(notifications.getNotification(100));
		GridServer.waitFor(() -> notifications.getNotification(7) != null);
		// An empty map means the stored segment progress for the url was removed once the download
		// finished.
		assertTrue(DbStore.queryIntMap(url).isEmpty());
		// A whole download here is a single request with no Range header.
		assertEquals(Collections.singletonList("/a.apk -"), server.requests);
	}

	@Test
	public void cutOffDownloadStartedAgainResumesFromStoredSegmentWithRange() throws Exception {
		byte[] apk = GridServer.apk();
		server.files.put("/r.apk", apk);
		server.stallParts = new int[] { 4000, 4000 };
		String url = server.url("/r.apk");
		DownloadLauncher.startDownload(url, app, 1, "r", 8, "R");
		// Waits until segment 1's stored progress reaches 8000, the sum of the two stalled parts.
		// This shows progress is saved while bytes arrive.
		GridServer.waitFor(() -> Integer.valueOf(8000).equals(DbStore.queryIntMap(url).get(1)));
		assertTrue(new File(AppSettings.getDownloadDir(8), "r.apks").exists());
		// Releasing makes the stalled answer fail. The pause gives the downloader time to react,
		// and no installer may open for the cut-off file.
		server.release.countDown();
		Thread.sleep(1500);
		assertNull(shadowOf(app).getNextStartedActivity());

		DownloadLauncher.startDownload(url, app, 1, "r", 8, "R");
		waitForInstaller();
		// Two requests without Range come before the resumed one, which starts at the stored 8000
		// and runs to the last byte.
		assertEquals(Arrays.asList("/r.apk -", "/r.apk -", "/r.apk bytes=8000-" + (apk.length - 1)), server.requests);
		assertArrayEquals(apk, Files.readAllBytes(new File(AppSettings.getDownloadDir(8), "r.apk").toPath()));
	}

	@Test
	public void fileFailingTheCheckIsFetchedAgainOnceThenGivenUp() throws Exception {
		server.files.put("/bad.apk", "not an installer".getBytes());
		String url = server.url("/bad.apk");
		DownloadLauncher.startDownload(url, app, 1, "b", 9, "Bad");
		// The text body fails the check and is fetched a second time, and the retry count for the
		// url drops to 0.
		GridServer.waitFor(() -> server.count("/bad.apk") == 2 && Integer.valueOf(0).equals(MultiThreadDownloader.retryCounts.get(url)));
		// The pause shows that no third fetch follows.
		Thread.sleep(4000);
		assertEquals(2, server.count("/bad.apk"));
		assertFalse(new File(AppSettings.getDownloadDir(9), "bad.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(notifications.getNotification(100));
	}

	@Test
	public void deadLinkIsTriedOnceMoreThenGivenUp() throws Exception {
		DownloadLauncher.startDownload(server.url("/gone.apk"), app, 1, "g", 10, "Gone");
		// The 404 is requested twice in all, and three more seconds bring no third try.
		GridServer.waitFor(() -> server.count("/gone.apk") == 2);
		Thread.sleep(3000);
		assertEquals(2, server.count("/gone.apk"));
	}

	@Test
	public void twoSegmentsAreFetchedByRangeAndAddUpToTheWholeFile() throws Exception {
		byte[] apk = GridServer.apk();
		server.files.put("/two.apk", apk);
		MultiThreadDownloader downloader = new MultiThreadDownloader(app, server.url("/two.apk"),
				AppSettings.getDownloadDir(11), 2, 1, "two", 11, "Two");
		// With two segments, download(null) returns the byte total, and the joined parts give the
		// exact file.
		assertEquals(apk.length, downloader.download(null));
		assertArrayEquals(apk, Files.readAllBytes(new File(AppSettings.getDownloadDir(11), "two.apk").toPath()));
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void deviceNotReadyOnlyShowsTheToast() {
		// Storage reported as removed stops the download before any request, and only the toast is
		// shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownloadLauncher.startDownload(server.url("/n.apk"), app, 1, "n", 9, "N");
		assertEquals(Constants.MSG_CANNOT_DOWNLOAD, ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
	}
}
