/*
 * Checks the rules of the download2 path. These are resuming a cut-off download by Range from
 * progress kept in TaskStore, fetching a broken file once more and then deleting it, and
 * restarting a dead link once with its id. Joining two ranged blocks and stepping the progress bar
 * are also checked. Downloads run on background threads against a GridServer, so tests poll with
 * waitFor. Where the code starts DownloadService, the test builds the service itself from the
 * recorded intent, because Robolectric only records such starts.
 */
package protect.eye.spirit.download2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.AppState;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.core.DownloadService;
import protect.eye.spirit.core.GridServer;
import protect.eye.spirit.ui.MainHolder;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private GridServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        server = new GridServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cutOffDownloadResumesWithRangeFromStoredProgress() throws Exception {
        byte[] apk = GridServer.apk();
        server.files.put("/r.apk", apk);
        server.stallParts = new int[]{1000, 1000, 1000};
        String url = server.url("/r.apk");
        DownloadTasks.startDownloadTask(url, context, 1, "com.x.r", 7, "R");
        // Waits until the first answer has sent all three parts and hangs. The short pause lets
        // the last progress be stored.
        GridServer.waitFor(() -> server.stalled);
        Thread.sleep(300);
        int stored = (Integer) TaskStore.queryIdCounts(url).get(1);
        // At least 2000 of the 3000 bytes sent must be recorded for block 1.
        assertTrue(stored >= 2000);
        // Cancelling while the server still hangs leaves the stored count as the resume point.
        DownloadTask.cancelCurrent();

        // Restarts the pending download. It must ask for bytes from the stored count to the last
        // byte, and end with the whole file and no progress row left.
        DownloadTasks.dispatchPending(context, 1);
        File file = new File(AppSettings.getDownloadPath(7), "r.apk");
        GridServer.waitFor(() -> file.exists() && TaskStore.queryIdCounts(url).isEmpty());
        assertTrue(server.requests.contains("/r.apk bytes=" + stored + "-" + (apk.length - 1)));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** The next start of DownloadService for url (starts left by other tests' downloads are skipped). */
    private Intent nextStart(String url) {
        // Each call removes the start from Robolectric's record, so a start that is skipped or
        // matched is not seen again.
        for (Intent i; (i = shadowOf(context).getNextStartedService()) != null; ) {
            if (url.equals(i.getStringExtra(Constants.EXTRA_URL))) return i;
        }
        return null;
    }

    @Test
    public void brokenFileIsDownloadedTwiceThenDeleted() throws Exception {
        MainHolder.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        server.files.put("/bad.apk", "not an installer".getBytes());
        String url = server.url("/bad.apk");
        DownloadTasks.startDownloadTask(url, context, 1, "com.x.bad", 8, "Bad");
        File file = new File(AppSettings.getDownloadPath(8), "bad.apk");
        Intent[] start = new Intent[1];
        // The first attempt leaves no file and asks for DownloadService to be started for this
        // url.
        GridServer.waitFor(() -> (start[0] = nextStart(url)) != null);
        assertFalse(file.exists());
        // Runs that start by hand. It fetches the file a second time, and the file appears and is
        // then deleted.
        Robolectric.buildService(DownloadService.class, start[0]).create().startCommand(0, 1);
        GridServer.waitFor(() -> server.count("/bad.apk") == 2 && file.exists());
        GridServer.waitFor(() -> !file.exists());
        Thread.sleep(2500);
        GridServer.waitFor(() -> true);
        // No third start for the url may be recorded after the pause.
        assertNull(nextStart(url));
        assertEquals(2, server.count("/bad.apk"));
    }

    @Test
    public void deadLinkIsStartedAgainOnceWithItsIdThenGivenUp() throws Exception {
        String url = server.url("/gone.apk");
        DownloadTasks.startDownloadTask(url, context, 1, "com.x.gone", 10, "Gone");
        Intent[] start = new Intent[1];
        GridServer.waitFor(() -> (start[0] = nextStart(url)) != null);
        // The restart intent must carry the task's id, 10.
        assertEquals(10, start[0].getIntExtra(Constants.KEY_ID, 0));
        Robolectric.buildService(DownloadService.class, start[0]).create().startCommand(0, 1);
        GridServer.waitFor(() -> server.count("/gone.apk") == 2);
        Thread.sleep(1000);
        GridServer.waitFor(() -> true);
        assertNull(nextStart(url));
    }

    @Test
    public void twoBlocksAreFetchedByRangeIntoOneWholeFile() throws Exception {
        byte[] apk = GridServer.apk();
        server.files.put("/two.apk", apk);
        DownloadTasks.startDownloadTask(server.url("/two.apk"), context, 2, "com.x.two", 11, "Two");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 11, from the id passed in, appears once the two ranged blocks are joined
        // into the file.
        GridServer.waitFor(() -> shadowOf(nm).getNotification(11) != null);
        assertArrayEquals(apk, Files.readAllBytes(new File(AppSettings.getDownloadPath(11), "two.apk").toPath()));
    }

    @Test
    public void progressStepsOnePercentAtATimeAndEndsAtHundred() throws Exception {
        String url = server.url("/p.apk");
        List<Integer> shown = new ArrayList<>();
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal) {
            @Override
            public synchronized void setProgress(int progress) {
                super.setProgress(progress);
                shown.add(progress);
            }
        };
        // Clears values the bar recorded while it was being built, so the list holds only what the
        // callback sets.
        shown.clear();
        TextView percent = new TextView(context);
        AppState.progressMap.put(url, bar);
        AppState.percentMap.put(url, percent);
        AppState.titleMap.put(url, new TextView(context));
        MainHolder.handler.getLooper();
        // A known size of 1000 bytes turns the byte counts below into percentages: 40 bytes is 4%
        // and 1000 is 100%.
        BlockDownloader.downloadSizes.put(url, 1000);
        DownloadTask task = new DownloadTask(url, null, context, 1, "com.x.p", 9, "P");
        ProgressCallback callback = new ProgressCallback(task);
        // After 40 of 1000 bytes the bar is expected to show 0, 1, 2 and 3 in turn.
        callback.onProgress(40);
        // With the shown percent moved to 97, the final call is expected to step to 98 and then
        // jump to 100.
        task.shownPercent = 97;
        callback.onProgress(1000);
        GridServer.waitFor(() -> "100%".equals(percent.getText().toString()));
        assertEquals(List.of(0, 1, 2, 3, 97, 98, 100), shown);
    }
}
