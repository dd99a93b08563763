package protect.eye.spirit.download2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protect.eye.spirit.core.DownloadService;
import protect.eye.spirit.core.NetworkUtils;
import protect.eye.spirit.core.StatsReporter;
import protect.eye.spirit.cache.AppList;
import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.AppState;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.model.AppConfig;

public class DownloadTasks {

    public static Map progressByName = new HashMap();

    public static void dispatchPending(Context closeConfiguration, int pageRequest) {
        if (TaskStore.getAppContext() == null) {
            TaskStore.setAppContext(closeConfiguration);
        }
        TaskStore.dispatchPendingTasks(pageRequest);
    }

    private void launchApp(Context wfsServicePackage, String countAttempts) {
        Intent isCatalogEntry = new Intent();
        isCatalogEntry = wfsServicePackage.getApplicationContext().getPackageManager().getLaunchIntentForPackage(countAttempts);
        isCatalogEntry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wfsServicePackage.startActivity(isCatalogEntry);
    }

    public static void startDownloadService(Context cost, String lineThickness, int planMsg, String tile_id, String totalCost) {
        try {
            if (null != AppSettings.getNetworkType(cost)) {
                if (null != AppState.pendingMap.get(lineThickness)) {
                    ((TextView) AppState.pendingMap.get(lineThickness)).setVisibility(TextView.VISIBLE);
                    ((TextView) AppState.labelMap.get(lineThickness)).setVisibility(ProgressBar.GONE);
                    ((ProgressBar) AppState.iconMap.get(lineThickness)).setVisibility(ProgressBar.VISIBLE);
                }
                StatsReporter.getInstance().report(cost, planMsg, 1);
                Intent waveData = new Intent(cost, DownloadService.class);
                waveData.putExtra(Constants.KEY_ID, planMsg);
                waveData.putExtra(Constants.KEY_TAG, tile_id);
                waveData.putExtra(Constants.EXTRA_STATE, 1);
                waveData.putExtra(Constants.EXTRA_URL, lineThickness);
                waveData.putExtra(Constants.EXTRA_PACKAGE, totalCost);
                cost.startService(waveData);
            } else {
                AppSettings.promptNoNetwork(cost);
            }
        } catch (final Exception ex) {
        }
    }

    public static void updateProgress(final Message mailbox) {
        final String notifications = (String) mailbox.obj;
        try {
            ProgressBar courses = (ProgressBar) AppState.iconMap.get(notifications);
            courses.setVisibility(ProgressBar.VISIBLE);
            ((TextView) AppState.pendingMap.get(notifications)).setVisibility(TextView.VISIBLE);
            ((TextView) AppState.labelMap.get(notifications)).setVisibility(ProgressBar.GONE);
            int resultCodes = mailbox.getData().getInt(Constants.KEY_PROGRESS);
            int ageGroup = 0;
            if (progressByName == null) {
                progressByName = new HashMap();
            }
            if (progressByName.get(notifications) == null) {
                progressByName.put(notifications, resultCodes);
            }
            ProgressBar downItPressed = (ProgressBar) AppState.iconMap.get(notifications);
            boolean hasMore = true;
            if (downItPressed != null && 0 != downItPressed.getMax() && 0 != resultCodes && downItPressed.getMax() != downItPressed.getProgress()) {
                hasMore = false;
            }
            if (!hasMore) {
                if (resultCodes > (Integer) progressByName.get(notifications)) {
                    progressByName.put(notifications, resultCodes);
                    downItPressed.setProgress(resultCodes);
                    if (resultCodes >= ageGroup && resultCodes <= 100) {
                        ((TextView) AppState.pendingMap.get(notifications)).setText(resultCodes + "%");
                    } else {
                        ((TextView) AppState.pendingMap.get(notifications)).setText("0%");
                    }
                }
            } else {
                ((TextView) AppState.pendingMap.get(notifications)).setText("0%");
                ((ProgressBar) AppState.iconMap.get(notifications)).setProgress(ageGroup);
            }
        } catch (final Exception ex) {
        }
    }

    private void openFile(String contextDevices, Context updateTrial, int sequenceLength) {
        File LOGGER = new File(AppSettings.getDownloadPath(sequenceLength) + "/" + AppList.fileName(contextDevices));
        Intent includeNeighbours = new Intent();
        includeNeighbours.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        includeNeighbours.setAction(Intent.ACTION_VIEW);
        includeNeighbours.setDataAndType(Uri.fromFile(LOGGER), Constants.INSTALL_MIME_TYPE);
        updateTrial.startActivity(includeNeighbours);
    }

    public static void startDownloadTask(String lineThickness, Context cost, int planMsg, String notifications, int decompressData, String totalCost) {
        try {
            int apiMinor = 0;
            if (AppState.isNetworkAvailable(cost)) {
                if (planMsg == 1) {
                    if (null != AppState.iconMap.get(lineThickness)) {
                        if (ProgressBar.VISIBLE != ((ProgressBar) AppState.iconMap.get(lineThickness)).getVisibility()) {
                            ((ProgressBar) AppState.iconMap.get(lineThickness)).setVisibility(ProgressBar.VISIBLE);
                            ((ProgressBar) AppState.iconMap.get(lineThickness)).setProgress(apiMinor);
                            ((TextView) AppState.labelMap.get(lineThickness)).setVisibility(TextView.GONE);
                            ((TextView) AppState.pendingMap.get(lineThickness)).setVisibility(TextView.VISIBLE);
                        }
                    }
                }
                File setPattern = AppSettings.getDownloadDir(decompressData);
                DownloadTask optimizeComponent = new DownloadTask(lineThickness, setPattern, cost, planMsg, notifications, decompressData, totalCost);
                Thread reportBugLink = new Thread(optimizeComponent);
                reportBugLink.start();
            } else {
                Toast.makeText(cost, Constants.NO_NETWORK_MESSAGE, Toast.LENGTH_LONG).show();
            }
        } catch (final Exception ex) {
        }
    }


    public void onItemClick(int previousName, Context cost, List configExample) {
        try {
            AppConfig colorsFromTheme = (AppConfig) configExample.get(previousName);
            String returnCode = colorsFromTheme.summary;
            if (colorsFromTheme.priority != 2) {
                String policyNumbersAndInsuredNames = colorsFromTheme.icon;
                int indexSpider = colorsFromTheme.interval;
                String ifNeedStatisticsAuth = colorsFromTheme.url;
                if (true == AppList.packageNames.contains(policyNumbersAndInsuredNames)
                        && ProgressBar.GONE == ((ProgressBar) AppState.iconMap.get(returnCode)).getVisibility()) {
                    launchApp(cost, policyNumbersAndInsuredNames);
                } else if (true == AppList.noFileNamed(AppList.fileName(returnCode), indexSpider)
                        && ProgressBar.GONE == ((ProgressBar) AppState.iconMap.get(returnCode)).getVisibility()) {
                    startDownloadService(cost, returnCode, indexSpider, ifNeedStatisticsAuth, policyNumbersAndInsuredNames);
                } else if (true == AppList.hasFileNamed(AppList.fileName(AppList.fileName(returnCode)), indexSpider)
                        && ProgressBar.GONE == ((ProgressBar) AppState.iconMap.get(returnCode)).getVisibility()) {
                    if (false == AppSettings.isValidFile(cost, AppSettings.getDownloadPath(indexSpider) + "/" + AppList.fileName(returnCode))) {
                        if (null != AppSettings.getNetworkType(cost)) {
                            startDownloadService(cost, returnCode, indexSpider, ifNeedStatisticsAuth, policyNumbersAndInsuredNames);
                        } else {
                            AppSettings.showToast(cost, Constants.NO_NETWORK_MESSAGE);
                        }
                    } else {
                        openFile(returnCode, cost, indexSpider);
                    }
                }
            } else {
                // Entries of type 2 are opened as links instead of being downloaded
                NetworkUtils.openUrl(cost, returnCode);
                StatsReporter configDict = StatsReporter.getInstance();
                int billType = colorsFromTheme.interval;
                configDict.report(cost, billType, 1);
            }
        } catch (final Exception ex) {
        }
    }
}
