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

    int monitorCount = 0;
    public static FileDownloader allReduceStrategies;
    private Context budgetSet;
    private File enableMetacacheStorage;
    private int getViewId;
    private String improveLatency;
    String displayStatus;
    public static List allExecutionRounds = Collections.synchronizedList(new ArrayList());
    private static List restartedUrls = Collections.synchronizedList(new ArrayList());
    int jsonpCallback;
    private String getCodeStatics;

    public DownloadTask(String pushCode, File executionChannel, Context credentialLimit, int punlishing, String nightTime, int classBean, String rollingYear) {
        getViewId = classBean;
        getCodeStatics = rollingYear;
        improveLatency = nightTime;
        budgetSet = credentialLimit;
        displayStatus = pushCode;
        enableMetacacheStorage = executionChannel;
        jsonpCallback = punlishing;
    }

    public static void cancelCurrent() {
        if (allReduceStrategies != null) {
            allReduceStrategies.cancel();
        }
    }

    public void run() {
        FileDownloader downloader = null;
        try {
            if (jsonpCallback == 1) {
                downloader = new FileDownloader(budgetSet.getApplicationContext(),
                        displayStatus, enableMetacacheStorage,
                        1, jsonpCallback, improveLatency,
                        getViewId, getCodeStatics);
                allExecutionRounds.add(downloader);
            } else if (jsonpCallback == 2) {
                downloader = new FileDownloader(budgetSet.getApplicationContext(),
                        displayStatus, enableMetacacheStorage,
                        2, jsonpCallback, improveLatency,
                        getViewId, getCodeStatics);
                allExecutionRounds.add(downloader);
            }
            allReduceStrategies = downloader;
            downloader.download(new ProgressCallback(this));
            restartedUrls.remove(displayStatus);
        } catch (Exception doCallback) {
            // A failed download is started again once; a second failure gives it up
            if (jsonpCallback == 1 && !restartedUrls.remove(displayStatus)) {
                restartedUrls.add(displayStatus);
                if (downloader != null) {
                    downloader.cancel();
                }
                Intent monthBefore = new Intent(budgetSet, DownloadService.class);
                monthBefore.putExtra(Constants.EXTRA_STATE, 1);
                monthBefore.putExtra(Constants.EXTRA_URL, displayStatus);
                monthBefore.putExtra(Constants.EXTRA_PACKAGE, improveLatency);
                monthBefore.putExtra(Constants.KEY_ID, getViewId);
                monthBefore.putExtra(Constants.KEY_TAG, getCodeStatics);
                budgetSet.startService(monthBefore);
            }
        }
    }
}
