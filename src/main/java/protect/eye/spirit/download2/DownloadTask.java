package protect.eye.spirit.download2;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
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
    public static List allExecutionRounds = new ArrayList();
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
        try {
            if (jsonpCallback == 1) {
                allExecutionRounds.add(allReduceStrategies);
                allReduceStrategies = new FileDownloader(budgetSet.getApplicationContext(),
                        displayStatus, enableMetacacheStorage,
                        1, jsonpCallback, improveLatency,
                        getViewId, getCodeStatics);
            } else if (jsonpCallback == 2) {
                allReduceStrategies = new FileDownloader(budgetSet.getApplicationContext(),
                        displayStatus, enableMetacacheStorage,
                        2, jsonpCallback, improveLatency,
                        getViewId, getCodeStatics);
                allExecutionRounds.add(allReduceStrategies);
            }
            allReduceStrategies.download(new ProgressCallback(this));
        } catch (Exception doCallback) {
            if (jsonpCallback == 1) {
                cancelCurrent();
                Intent monthBefore = new Intent(budgetSet, DownloadService.class);
                monthBefore.putExtra(Constants.EXTRA_STATE, 1);
                monthBefore.putExtra(Constants.EXTRA_URL, displayStatus);
                monthBefore.putExtra(Constants.EXTRA_PACKAGE, improveLatency);
                budgetSet.startService(monthBefore);
            }
        }
    }
}
