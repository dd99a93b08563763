/*
 * Coordinates one HTTP download split into equal blocks, written into a temporary file whose name
 * ends in an extra "s". The constructor probes the URL and reads the length and any block counts
 * saved in TaskStore. download then starts a BlockDownloader for each unfinished block, polls the
 * workers every second, restarts failed ones from a shared budget of three, and reports the total
 * to a ProgressListener; the workers report back through setDownloaded and updateBlock. When the
 * total matches the length, the file is renamed and validated, then announced with a notification,
 * downloaded again or deleted.
 */
package protect.eye.spirit.download2;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import protect.eye.spirit.core.NetworkUtils;
import protect.eye.spirit.core.StatsReporter;
import protect.eye.spirit.cache.AppList;
import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.ui.MainHolder;

public class FileDownloader {

    /**
     * Bytes per block, rounded up so the blocks cover the whole length.
     */
    private int blockSize;
    /**
     * Sum of all block counts, recomputed by setDownloaded; completion is decided by comparing it
     * with totalLength.
     */
    private int downloadedBytes;
    private String title;
    private String fileName;
    /**
     * The probe connection opened in the constructor; a fresh single-block download reads its body
     * directly instead of opening a new request.
     */
    private HttpURLConnection connection;
    private Context context;
    private File tempFile;
    private BlockDownloader[] blocks;
    private int totalLength;
    private int notifyMode;
    private String url;
    private String packageName;
    /**
     * Maps each block number, counted from 1, to the bytes written in that block; the worker
     * threads write to it as well, hence the concurrent map.
     */
    private Map blockProgress;
    private boolean cancelled;
    private int storageType;
    /**
     * Per-URL count of validity checks; it is static, so the count carries over to a new
     * FileDownloader for the same url.
     */
    private static Map retryCounts;
    /**
     * One restart budget shared by all blocks of this download, not one per block.
     */
    private int retriesLeft;

    static {
        retryCounts = new HashMap();
    }
    public FileDownloader(Context context, String url, File dir, int blockCount, int notifyMode, String packageName, int storageType, String title) {
        cancelled = false;
        downloadedBytes = 0;
        totalLength = 0;
        blockProgress = new ConcurrentHashMap();
        retriesLeft = 3;
        connection = null;
        try {
            this.storageType = storageType;
            this.title = title;
            this.packageName = packageName;
            this.context = context;
            this.url = url;
            this.notifyMode = notifyMode;
            TaskStore.setAppContext(context);
            URL downloadUrl = new URL(url);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            blocks = new BlockDownloader[blockCount];
            if (AppSettings.isProxyNetwork(context)) {
                // On a proxy network the request goes through port 80 of a fixed proxy host, and a
                // network type equal to PROXY_APN replaces that connection with one through the
                // alternate host.
                connection = (HttpURLConnection) downloadUrl
                        .openConnection(new Proxy(java.net.Proxy.Type.HTTP,
                                new InetSocketAddress(
                                        Constants.PROXY_HOST, 80)));
                if (Constants.PROXY_APN.equals(AppSettings.getNetworkType(context))) {
                    connection = (HttpURLConnection) downloadUrl
                            .openConnection(new Proxy(java.net.Proxy.Type.HTTP,
                                    new InetSocketAddress(
                                            Constants.ALT_PROXY_HOST, 80)));
                }
            } else {
                connection = (HttpURLConnection) downloadUrl.openConnection();
            }
            connection.setConnectTimeout(5000);
            connection.setRequestMethod(Constants.REQUEST_METHOD);
            connection.setRequestProperty(Constants.HEADER_ACCEPT, Constants.ACCEPT_VALUE);
            connection.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE, Constants.ACCEPT_LANGUAGE_VALUE);
            connection.setRequestProperty(Constants.HEADER_REFERER, downloadUrl.toString());
            connection.setRequestProperty(Constants.HEADER_CHARSET, Constants.CHARSET_VALUE);
            connection.setRequestProperty(Constants.HEADER_USER_AGENT, Constants.USER_AGENT_VALUE);
            connection.setRequestProperty(Constants.HEADER_CONNECTION, Constants.CONNECTION_VALUE);
            connection.connect();
            // Any status other than 200 fails construction, so a partial-content reply is not
            // accepted for the probe.
            if (connection.getResponseCode() == 200) {
                totalLength = connection.getContentLength();
                BlockDownloader.downloadSizes.put(url, totalLength);
                // The trailing "s" marks the file as incomplete; renameTempFile and the validity
                // check strip the last character to get the final name.
                fileName = AppList.fileName(url) + "s";
                tempFile = new File(dir, fileName);
                Map stored = TaskStore.queryIdCounts(url);
                if (stored.size() > 0) {
                    for (Iterator it = stored.entrySet().iterator(); it
                            .hasNext(); ) {
                        Map.Entry entry = (Map.Entry) it.next();
                        blockProgress.put(entry.getKey(),
                                entry.getValue());
                    }
                }
                // Saved counts are summed only when there is one for every block; otherwise
                // download resets them all to 0.
                if (blockProgress.size() == blocks.length) {
                    for (int i = 0; i < blocks.length; i++) {
                        downloadedBytes = (downloadedBytes + ((Integer) blockProgress.get(i + 1)).intValue());
                    }
                }
                // Ceiling division: 1001 bytes in 2 blocks gives 501, so block 1 covers bytes
                // 0-500 and block 2 covers 501-1001.
                blockSize = (totalLength % blocks.length) == 0 ? totalLength / blocks.length
                        : totalLength / blocks.length + 1;
            } else {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
        } catch (Exception e) {
            // Any failure is rethrown unchecked; DownloadTask catches it and may request a
            // restart.
            throw new RuntimeException(e);
        }
    }


    private void onDownloadComplete() {
        try {
            // The in-progress records are removed first, since the download is complete.
            TaskStore.deleteRecords(packageName, context, Constants.TABLE_NAME);
            // renameTempFile looks under the download path for storageType, so this step depends
            // on that path naming the directory the temp file was written to.
            File file = renameTempFile();
            Thread.sleep(100);
            // Message 3 tells the UI handler that this url has finished; only mode 1 sends UI
            // messages.
            if (notifyMode == 1) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = url;
                MainHolder.handler.sendMessage(msg);
            }
            Thread.sleep(500);
            if (null == retryCounts.get(url)) {
                retryCounts.put(url, 1);
            }
            boolean valid = AppSettings.isValidFile(context,
                    AppSettings.getDownloadPath(storageType) + "/"
                            + fileName.substring(0, fileName.length() - 1));
            if (valid) {
                StatsReporter.getInstance().report(context, storageType, 2);
                // A completed download that has a title is also written to the "f" table with its
                // final block counts.
                if ((null != title)) {
                    TaskStore.insertRecords(url, packageName, blockProgress, storageType,
                            title, "f");
                }
                Intent intent = AppSettings.getOpenFileIntent(context, file, true);
                NetworkUtils.showNotification(android.R.drawable.stat_sys_download_done, context, Constants.DOWNLOAD_COMPLETE_TEXT, storageType, 32, intent, title, -1);

            } else {
                // The file failed the check: download again up to twice, then delete it
                Thread.sleep(3000);
                // With the count seeded at 1, a first failed check makes it 2 and downloads again.
                // A second failure makes it 3, resets it to 1 and deletes the file.
                int retries = (Integer) retryCounts.get(url) + 1;
                retryCounts.put(url, retries);
                if (retries <= 2) {
                    retry();
                } else {
                    retryCounts.put(url, 1);
                    AppSettings.deleteFile(fileName.substring(0, fileName.length() - 1), context, storageType);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    private File renameTempFile() {
        File newFile = new File(AppSettings.getDownloadPath(storageType) + "/"
                + fileName.subSequence(0, fileName.length() - 1));
        File startedFile = new File(AppSettings.getDownloadPath(storageType) + "/"
                + fileName.subSequence(0, fileName.length()));
        startedFile.renameTo(newFile);
        return newFile;
    }

    private void retry() {
        try {
            AppSettings.deleteFile(fileName.substring(0, fileName.length() - 1), context, storageType);
            String[] keys = {url, packageName, String.valueOf(storageType), title};
            Thread.sleep(2000);
            // Message 4 sends url, package, storageType as a string, and title to the UI handler;
            // without UI, the download is started again directly in mode 2.
            if (1 == notifyMode) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = keys;
                MainHolder.handler.sendMessage(msg);
            } else {
                DownloadTasks.startDownloadTask(url, context, 2, packageName, storageType, title);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int download(ProgressListener listener) {
        try {
            URL downloadUrl = new URL(url);
            int singleBlockMode;
            // Saved counts that do not match the block count are discarded, and every block
            // restarts from 0. singleBlockMode 10 is simply a value other than 1, which makes a
            // lone block read the probe connection instead of sending a ranged request.
            if (blockProgress.size() != blocks.length) {
                blockProgress.clear();
                for (int i = 0; i < blocks.length; i++) {
                    blockProgress.put(i + 1, 0);
                }
                downloadedBytes = 0;
                singleBlockMode = 10;
            } else {
                singleBlockMode = 1;
            }
            for (int i = 0; i < blocks.length; i++) {
                // A block that already holds blockSize bytes gets no thread and stays null, and so
                // does every block once the total has been reached.
                if (((Integer) blockProgress.get(i + 1)).intValue() < blockSize
                        && downloadedBytes < totalLength) {
                    blocks[i] = new BlockDownloader(this, downloadUrl, tempFile,
                            blockSize, (Integer) blockProgress.get(i + 1),
                            i + 1, connection, blocks.length == 1 ? singleBlockMode : 1);
                    blocks[i].setPriority(7);
                    blocks[i].start();
                } else {
                    blocks[i] = null;
                }
            }
            // Old records for this package are removed before the current counts are saved.
            TaskStore.deleteRecords(packageName, context, Constants.TABLE_NAME);
            if (null != title) {
                TaskStore.insertRecords(url, packageName, blockProgress, storageType, title, Constants.TABLE_NAME);
            }
            boolean notFinished = true;
            // The loop ends once a poll finds no block still running; finished blocks and blocks
            // that were given up do not count.
            while (notFinished) {
                Thread.sleep(1000);
                int running = 0;
                for (int i = 0; i < blocks.length; i++) {
                    if (((blocks[i] != null) && !blocks[i]
                            .isFinished())) {
                        if (blocks[i].getDownloaded() == -1) {
                            // Restart a failed block while retries remain
                            retriesLeft--;
                            // Worked case: the first three failures restart their blocks; the
                            // fourth drops retriesLeft to -1, and that block is given up, which
                            // leaves the total short of totalLength.
                            if (retriesLeft < 0) {
                                blocks[i] = null; // no retries left: give this block up
                            } else {
                                running = 1;
                                // The replacement always sends a ranged request from the block's
                                // last saved count, even in a single-block download.
                                blocks[i] = new BlockDownloader(this, downloadUrl,
                                        tempFile, blockSize, (Integer) blockProgress
                                        .get(i + 1), i + 1,
                                        connection, 1);
                                blocks[i].setPriority(7);
                                blocks[i].start();
                            }
                        } else {
                            running = 1;
                        }
                    }
                }
                notFinished = running == 1;
                if (null != listener) {
                    // The listener runs on this thread, so any time it spends delays the next
                    // poll.
                    listener.onProgress(downloadedBytes);
                }
            }
            // A cancelled download, or one with a block that was given up, ends with fewer bytes
            // and skips completion; its count is still returned.
            if (downloadedBytes == totalLength) {
                onDownloadComplete();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return downloadedBytes;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Synchronized so that two workers cannot interleave while the total is re-summed.
     */
    protected synchronized void setDownloaded(int block, int downloaded) {
        blockProgress.put(block, downloaded);
        downloadedBytes = 0;
        for (Object bytes : blockProgress.values()) {
            downloadedBytes += (Integer) bytes;
        }
    }

    protected synchronized void updateBlock(int block, int bytes) {
        blockProgress.put(block, bytes);
        // Unlike setDownloaded, this also persists the count, which is why BlockDownloader
        // throttles its calls.
        TaskStore.updateTaskState(url, block, bytes);
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
