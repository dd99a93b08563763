/*
 * Static entry points that the UI uses to start, show and open downloads. A list click chooses
 * between launching an installed app, starting DownloadService, opening the downloaded file, or
 * opening the link of a priority 2 entry. startDownloadTask starts a DownloadTask thread, and
 * updateProgress draws progress messages onto the ProgressBar and TextViews that AppState keeps
 * per URL. startDownloadService, updateProgress, startDownloadTask and onItemClick catch and drop
 * every exception, so a missing view or a failed call leaves the screen unchanged.
 */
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

    /**
     * Highest percentage drawn so far for each URL; updateProgress ignores values that would not
     * move the bar forward.
     */
    public static Map progressByUrl = new HashMap();

    /**
     * Gives TaskStore an application context the first time, then hands the mode to
     * TaskStore.dispatchPendingTasks.
     */
    public static void dispatchPending(Context context, int mode) {
        if (TaskStore.getAppContext() == null) {
            TaskStore.setAppContext(context);
        }
        TaskStore.dispatchPendingTasks(mode);
    }

    private void launchApp(Context context, String packageName) {
        Intent intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
        // The new-task flag is required when an activity is started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startDownloadService(Context context, String url, int id, String title, String packageName) {
        try {
            // A null network type is taken to mean no connection, and the user is prompted
            // instead.
            if (null != AppSettings.getNetworkType(context)) {
                // Rows without registered views are skipped; for a registered row the percent text
                // replaces the title and the bar is shown before the service starts.
                if (null != AppState.percentMap.get(url)) {
                    ((TextView) AppState.percentMap.get(url)).setVisibility(TextView.VISIBLE);
                    ((TextView) AppState.titleMap.get(url)).setVisibility(ProgressBar.GONE);
                    ((ProgressBar) AppState.progressMap.get(url)).setVisibility(ProgressBar.VISIBLE);
                }
                StatsReporter.getInstance().report(context, id, 1);
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra(Constants.KEY_ID, id);
                intent.putExtra(Constants.KEY_TAG, title);
                // These extras match the restart intent that DownloadTask sends, so the service
                // gets the same fields either way.
                intent.putExtra(Constants.EXTRA_STATE, 1);
                intent.putExtra(Constants.EXTRA_URL, url);
                intent.putExtra(Constants.EXTRA_PACKAGE, packageName);
                context.startService(intent);
            } else {
                AppSettings.promptNoNetwork(context);
            }
        } catch (final Exception ex) {
        }
    }

    public static void updateProgress(final Message msg) {
        final String url = (String) msg.obj;
        try {
            ProgressBar bar = (ProgressBar) AppState.progressMap.get(url);
            bar.setVisibility(ProgressBar.VISIBLE);
            ((TextView) AppState.percentMap.get(url)).setVisibility(TextView.VISIBLE);
            ((TextView) AppState.titleMap.get(url)).setVisibility(ProgressBar.GONE);
            int progress = msg.getData().getInt(Constants.KEY_PROGRESS);
            if (progressByUrl == null) {
                progressByUrl = new HashMap();
            }
            // The first message for a URL only seeds the map, and because drawing needs a strictly
            // larger value, that first value is not drawn.
            if (progressByUrl.get(url) == null) {
                progressByUrl.put(url, progress);
            }
            boolean hasMore = true;
            // Drawing needs a nonzero max, a nonzero value and a bar that is not already full;
            // otherwise the bar and text reset to 0. Worked case: max 100, bar at 40, stored 40
            // and progress 41 draws 41%, while progress 0, or a bar already at 100, falls into the
            // reset branch.
            if (0 != bar.getMax() && 0 != progress && bar.getMax() != bar.getProgress()) {
                hasMore = false;
            }
            if (!hasMore) {
                if (progress > (Integer) progressByUrl.get(url)) {
                    progressByUrl.put(url, progress);
                    bar.setProgress(progress);
                    // Values outside 0..100 still move the bar but show 0% as text.
                    if (progress >= 0 && progress <= 100) {
                        ((TextView) AppState.percentMap.get(url)).setText(progress + "%");
                    } else {
                        ((TextView) AppState.percentMap.get(url)).setText("0%");
                    }
                }
            } else {
                ((TextView) AppState.percentMap.get(url)).setText("0%");
                bar.setProgress(0);
            }
        } catch (final Exception ex) {
        }
    }

    private void openFile(String url, Context context, int id) {
        File file = new File(AppSettings.getDownloadPath(id) + "/" + AppList.fileName(url));
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The file is handed to the system viewer with the install MIME type, from the same
        // download path that onItemClick validates.
        intent.setDataAndType(Uri.fromFile(file), Constants.INSTALL_MIME_TYPE);
        context.startActivity(intent);
    }

    public static void startDownloadTask(String url, Context context, int mode, String packageName, int id, String title) {
        try {
            if (AppState.isNetworkAvailable(context)) {
                // Only mode 1 has UI rows. The bar is reset to 0 only when it was hidden, so a
                // download already on screen keeps the progress it has drawn.
                if (mode == 1) {
                    if (null != AppState.progressMap.get(url)) {
                        if (ProgressBar.VISIBLE != ((ProgressBar) AppState.progressMap.get(url)).getVisibility()) {
                            ((ProgressBar) AppState.progressMap.get(url)).setVisibility(ProgressBar.VISIBLE);
                            ((ProgressBar) AppState.progressMap.get(url)).setProgress(0);
                            ((TextView) AppState.titleMap.get(url)).setVisibility(TextView.GONE);
                            ((TextView) AppState.percentMap.get(url)).setVisibility(TextView.VISIBLE);
                        }
                    }
                }
                File dir = AppSettings.getDownloadDir(id);
                DownloadTask task = new DownloadTask(url, dir, context, mode, packageName, id, title);
                // The download blocks for its whole length, so it runs on its own thread rather
                // than the caller's.
                new Thread(task).start();
            } else {
                Toast.makeText(context, Constants.NO_NETWORK_MESSAGE, Toast.LENGTH_LONG).show();
            }
        } catch (final Exception ex) {
        }
    }


    public void onItemClick(int position, Context context, List apps) {
        try {
            AppConfig app = (AppConfig) apps.get(position);
            String url = app.downloadUrl;
            if (app.priority != 2) {
                String packageName = app.packageName;
                int id = app.id;
                String title = app.title;
                // Each branch also requires the row's bar to be hidden, so a click on a row whose
                // download is showing does nothing; a row without a bar throws, and the click is
                // dropped.
                if (AppList.packageNames.contains(packageName)
                        && ProgressBar.GONE == ((ProgressBar) AppState.progressMap.get(url)).getVisibility()) {
                    launchApp(context, packageName);
                } else if (AppList.noFileNamed(AppList.fileName(url), id)
                        && ProgressBar.GONE == ((ProgressBar) AppState.progressMap.get(url)).getVisibility()) {
                    startDownloadService(context, url, id, title, packageName);
                } else if (AppList.hasFileNamed(AppList.fileName(AppList.fileName(url)), id)
                        && ProgressBar.GONE == ((ProgressBar) AppState.progressMap.get(url)).getVisibility()) {
                    // An existing file that fails the validity check is downloaded again when a
                    // network is present; a valid file is opened for install.
                    if (!AppSettings.isValidFile(context, AppSettings.getDownloadPath(id) + "/" + AppList.fileName(url))) {
                        if (null != AppSettings.getNetworkType(context)) {
                            startDownloadService(context, url, id, title, packageName);
                        } else {
                            AppSettings.showToast(context, Constants.NO_NETWORK_MESSAGE);
                        }
                    } else {
                        openFile(url, context, id);
                    }
                }
            } else {
                // Entries of type 2 are opened as links instead of being downloaded
                NetworkUtils.openUrl(context, url);
                StatsReporter.getInstance().report(context, app.id, 1);
            }
        } catch (final Exception ex) {
        }
    }
}
