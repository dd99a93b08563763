/*
 * Runs one download on a worker thread. It builds a FileDownloader whose block count equals the
 * mode, records it in shared static state, and blocks in download while a ProgressCallback turns
 * byte counts into UI messages. The static currentDownloader lets cancelCurrent stop the newest
 * download from any thread. When a mode 1 download fails, the task asks DownloadService to start
 * it once more.
 */
package protect.eye.spirit.download2;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import protect.eye.spirit.core.DownloadService;
import protect.eye.spirit.cache.Constants;

/**
 * Creates a FileDownloader for one URL and runs the download,
 * reporting progress through a ProgressCallback.
 */
public class DownloadTask implements Runnable {

    /**
     * Last percentage sent to the UI; ProgressCallback reads it and advances it to step the bar.
     */
    int shownPercent = 0;
    public static FileDownloader currentDownloader;
    private Context context;
    private File dir;
    private int id;
    private String packageName;
    String url;
    /**
     * Each FileDownloader built here is added; the list is synchronized because each task runs on
     * its own thread.
     */
    public static List downloaders = Collections.synchronizedList(new ArrayList());
    /**
     * URLs that have already been restarted once after a failure; a successful download removes
     * its url again.
     */
    private static List restartedUrls = Collections.synchronizedList(new ArrayList());
    int mode;
    private String title;

    public DownloadTask(String url, File dir, Context context, int mode, String packageName, int id, String title) {
        this.id = id;
        this.title = title;
        this.packageName = packageName;
        this.context = context;
        this.url = url;
        this.dir = dir;
        this.mode = mode;
    }

    public static void cancelCurrent() {
        if (currentDownloader != null) {
            currentDownloader.cancel();
        }
    }

    public void run() {
        FileDownloader downloader = null;
        try {
            // Mode 1 downloads in one block and sends UI progress; mode 2 uses two blocks and, as
            // notifyMode 2, gets no UI messages.
            if (mode == 1) {
                downloader = new FileDownloader(context.getApplicationContext(),
                        url, dir,
                        1, mode, packageName,
                        id, title);
                downloaders.add(downloader);
            } else if (mode == 2) {
                downloader = new FileDownloader(context.getApplicationContext(),
                        url, dir,
                        2, mode, packageName,
                        id, title);
                downloaders.add(downloader);
            }
            currentDownloader = downloader;
            downloader.download(new ProgressCallback(this));
            restartedUrls.remove(url);
        } catch (Exception e) {
            // A failed download is started again once; a second failure gives it up
            if (mode == 1 && !restartedUrls.remove(url)) {
                // Worked case: on the first failure remove returns false, so the url is added and
                // restarted. On the second it returns true, which also clears the entry, so a
                // later failure would restart again.
                restartedUrls.add(url);
                if (downloader != null) {
                    downloader.cancel();
                }
                Intent restart = new Intent(context, DownloadService.class);
                restart.putExtra(Constants.EXTRA_STATE, 1);
                restart.putExtra(Constants.EXTRA_URL, url);
                restart.putExtra(Constants.EXTRA_PACKAGE, packageName);
                restart.putExtra(Constants.KEY_ID, id);
                restart.putExtra(Constants.KEY_TAG, title);
                context.startService(restart);
            }
        }
    }
}
