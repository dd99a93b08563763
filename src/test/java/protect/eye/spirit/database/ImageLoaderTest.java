/*
 * Tests ImageLoader's two background fetches against a GridServer, watching what they report
 * through a main-looper Handler. Icons are cached as icon.png under AppSettings' download path for
 * the given id, and plain files go to the path given.
 */
package protect.eye.spirit.database;

import static org.junit.Assert.*;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.core.GridServer;
import protect.eye.spirit.ui.AppListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private GridServer server;
	private final List<Message> messages = new CopyOnWriteArrayList<>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = new GridServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Message.obtain copies each message, because the looper recycles the original once the
		// callback returns.
		handler = new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m)));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loadBitmapCachesTheImageUnderItsIdAndSendsOne() throws Exception {
		server.files.put("/i.png", GridServer.png(8, 8, 0));
		String url = server.url("/i.png");
		// The url is marked as loading so the test can see the loader clear the mark when it is
		// done.
		AppListAdapter.loadingIcons.put(url, url);
		new ImageLoader().loadBitmap(url, 4, handler);
		GridServer.waitFor(() -> !messages.isEmpty());
		// A what of 1 signals a cached icon, and the single request shows no retry happened.
		assertEquals(1, messages.get(0).what);
		assertTrue(new File(AppSettings.getDownloadPath(4), "icon.png").length() > 0);
		assertFalse(AppListAdapter.loadingIcons.containsKey(url));
		assertEquals(1, server.count("/i.png"));
	}

	@Test
	public void failedImageIsTriedTwiceThenTheUrlIsSent() throws Exception {
		String url = server.url("/missing.png");
		new ImageLoader().loadBitmap(url, 5, handler);
		GridServer.waitFor(() -> !messages.isEmpty());
		// After two failed requests the loader gives up and sends the url itself as the message
		// object.
		assertEquals(url, messages.get(0).obj);
		assertEquals(2, server.count("/missing.png"));
		assertFalse(new File(AppSettings.getDownloadPath(5), "icon.png").exists());
	}

	@Test
	public void downloadFileSavesTheUrlToThePathAndSendsZero() throws Exception {
		server.files.put("/f.txt", "file body".getBytes());
		File target = new File(Environment.getExternalStorageDirectory(), "f.txt");
		new ImageLoader().downloadFile(server.url("/f.txt"), target.getPath(), handler);
		GridServer.waitFor(() -> !messages.isEmpty());
		// A what of 0 signals that the file was saved with the served bytes.
		assertEquals(0, messages.get(0).what);
		assertEquals("file body", new String(Files.readAllBytes(target.toPath())));
	}
}
