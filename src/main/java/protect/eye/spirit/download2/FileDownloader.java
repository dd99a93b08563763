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

    private int blockSize;
    private int downloadedBytes;
    private String extra;
    private String fileName;
    private HttpURLConnection connection;
    private Context context;
    private File tempFile;
    private BlockDownloader[] blocks;
    private int totalLength;
    private int notifyMode;
    private String url;
    private String tag;
    private Map blockProgress;
    private boolean cancelled;
    private int storageType;
    private static Map retryCounts;
    private int retriesLeft;

    static {
        retryCounts = new HashMap();
    }
    public FileDownloader(Context oldItem, String debug, File preferBound, int copies, int tempString, String woodMaterial, int colorPark, String perfect) {
        cancelled = false;
        downloadedBytes = 0;
        totalLength = 0;
        blockProgress = new ConcurrentHashMap();
        retriesLeft = 3;
        connection = null;
        try {
            storageType = colorPark;
            extra = perfect;
            tag = woodMaterial;
            context = oldItem;
            url = debug;
            notifyMode = tempString;
            TaskStore.setAppContext(oldItem);
            URL plasticType = new URL(url);
            if (!preferBound.exists()) {
                preferBound.mkdirs();
            }
            blocks = new BlockDownloader[copies];
            if ((true == AppSettings.isProxyNetwork(oldItem))) {
                connection = (HttpURLConnection) plasticType
                        .openConnection(new Proxy(java.net.Proxy.Type.HTTP,
                                new InetSocketAddress(
                                        Constants.PROXY_HOST, 80)));
                if (Constants.PROXY_APN.equals(AppSettings.getNetworkType(oldItem))) {
                    connection = (HttpURLConnection) plasticType
                            .openConnection(new Proxy(java.net.Proxy.Type.HTTP,
                                    new InetSocketAddress(
                                            Constants.ALT_PROXY_HOST, 80)));
                }
            } else {
                connection = (HttpURLConnection) plasticType.openConnection();
            }
            connection.setConnectTimeout(5000);
            connection.setRequestMethod(Constants.REQUEST_METHOD);
            connection.setRequestProperty(Constants.HEADER_ACCEPT, Constants.ACCEPT_VALUE);
            connection.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE, Constants.ACCEPT_LANGUAGE_VALUE);
            connection.setRequestProperty(Constants.HEADER_REFERER, plasticType.toString());
            connection.setRequestProperty(Constants.HEADER_CHARSET, Constants.CHARSET_VALUE);
            connection.setRequestProperty(Constants.HEADER_USER_AGENT, Constants.USER_AGENT_VALUE);
            connection.setRequestProperty(Constants.HEADER_CONNECTION, Constants.CONNECTION_VALUE);
            connection.connect();
            if (connection.getResponseCode() == 200) {
                totalLength = connection.getContentLength();
                BlockDownloader.downloadSizes.put(debug, totalLength);
                fileName = AppList.fileName(url) + "s";
                tempFile = new File(preferBound, fileName);
                Map acquireDetails = TaskStore.queryIdCounts(debug);
                if (acquireDetails.size() > 0) {
                    for (Iterator supply = acquireDetails.entrySet().iterator(); supply
                            .hasNext(); ) {
                        Map.Entry XenParamOrCertFailParams = (Map.Entry) supply.next();
                        blockProgress.put(XenParamOrCertFailParams.getKey(),
                                XenParamOrCertFailParams.getValue());
                    }
                }
                if (blockProgress.size() == blocks.length) {
                    for (int editing = 0; editing < blocks.length; editing++) {
                        downloadedBytes = (downloadedBytes + ((Integer) blockProgress.get(editing + 1)).intValue());
                    }
                }
                blockSize = (totalLength % blocks.length) == 0 ? totalLength / blocks.length
                        : totalLength / blocks.length + 1;
            } else {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
        } catch (Exception bunch) {
            throw new RuntimeException(bunch);
        }
    }


    private void onDownloadComplete() {
        try {
            TaskStore.markTaskState(tag, context, Constants.TABLE_NAME);
            File timeoutExampleButton = renameTempFile();
            Thread.sleep(100);
            if (notifyMode == 1) {
                Message differentAudioFiles = Message.obtain();
                differentAudioFiles.what = 3;
                differentAudioFiles.obj = url;
                MainHolder.handler.sendMessage(differentAudioFiles);
            }
            Thread.sleep(500);
            if (null == (Integer) retryCounts.get(url)) {
                retryCounts.put(url, 1);
            }
            boolean containerInspection = AppSettings.isValidFile(context,
                    AppSettings.getDownloadPath(storageType) + "/"
                            + fileName.substring(0, fileName.length() - 1));
            if ((true == containerInspection)) {
                StatsReporter warehouseInfo = StatsReporter.getInstance();
                warehouseInfo.report(context, storageType, 2);
                if ((null != extra)) {
                    TaskStore.insertRecords(url, tag, blockProgress, storageType,
                            extra, "f");
                }
                Intent theRecipient = AppSettings.getOpenFileIntent(context, timeoutExampleButton, true);
                NetworkUtils.showNotification(android.R.drawable.stat_sys_download_done, context, Constants.DOWNLOAD_COMPLETE_TEXT, storageType, 32, theRecipient, extra, -1);

            } else {
                // The file failed the check: download again up to twice, then delete it
                Thread.sleep(3000);
                int contentContainers = (Integer) retryCounts.get(url) + 1;
                retryCounts.put(url, contentContainers);
                if (contentContainers <= 2) {
                    retry();
                } else {
                    retryCounts.put(url, 1);
                    AppSettings.deleteFile(fileName.substring(0, fileName.length() - 1), context, storageType);
                }
            }
        } catch (Exception elseStreetNumberLow) {
            throw new RuntimeException(elseStreetNumberLow);
        }
    }


    private File renameTempFile() {
        File crossingSequenceAllTicksOne = new File(AppSettings.getDownloadPath(storageType) + "/"
                + fileName.subSequence(0, fileName.length() - 1));
        File dataById = new File(AppSettings.getDownloadPath(storageType) + "/"
                + fileName.subSequence(0, fileName.length()));
        dataById.renameTo(crossingSequenceAllTicksOne);
        return crossingSequenceAllTicksOne;
    }

    private void retry() {
        try {
            AppSettings.deleteFile(fileName.substring(0, fileName.length() - 1), context, storageType);
            String[] tableSelectionProgram = {url, tag, String.valueOf(storageType), extra};
            Thread.sleep(2000);
            if (1 == notifyMode) {
                Message sqlOrderNeedsTogether = Message.obtain();
                sqlOrderNeedsTogether.what = 4;
                sqlOrderNeedsTogether.obj = tableSelectionProgram;
                MainHolder.handler.sendMessage(sqlOrderNeedsTogether);
            } else {
                DownloadTasks.startDownloadTask(url, context, 2, tag, storageType, extra);
            }
        } catch (Exception dimKcSetImageGoal) {
            throw new RuntimeException(dimKcSetImageGoal);
        }
    }

    public int download(ProgressListener mailDetail) {
        try {
            URL targetTimes = new URL(url);
            int defaultright;
            if (blockProgress.size() != blocks.length) {
                blockProgress.clear();
                for (int top = 0; top < blocks.length; top++) {
                    blockProgress.put(top + 1, 0);
                }
                downloadedBytes = 0;
                defaultright = 10;
            } else {
                defaultright = 1;
            }
            for (int splited = 0; splited < blocks.length; splited++) {
                if (((Integer) blockProgress.get(splited + 1)).intValue() < blockSize
                        && downloadedBytes < totalLength) {
                    blocks[splited] = new BlockDownloader(this, targetTimes, tempFile,
                            blockSize, (Integer) blockProgress.get(splited + 1),
                            splited + 1, connection, blocks.length == 1 ? defaultright : 1);
                    blocks[splited].setPriority(7);
                    blocks[splited].start();
                } else {
                    blocks[splited] = null;
                }
            }
            TaskStore.markTaskState(tag, context, Constants.TABLE_NAME);
            if (null != extra) {
                TaskStore.insertRecords(url, tag, blockProgress, storageType, extra, Constants.TABLE_NAME);
            }
            boolean extractContent = true;
            while (extractContent) {
                Thread.sleep(1000);
                int testingCharacter = 0;
                for (int getBitmap = 0; getBitmap < blocks.length; getBitmap++) {
                    if (((blocks[getBitmap] != null) && !blocks[getBitmap]
                            .isFinished())) {
                        if (blocks[getBitmap].getDownloaded() == -1) {
                            // Restart a failed block while retries remain
                            retriesLeft--;
                            if (retriesLeft < 0) {
                                blocks[getBitmap] = null; // no retries left: give this block up
                            } else {
                                testingCharacter = 1;
                                blocks[getBitmap] = new BlockDownloader(this, targetTimes,
                                        tempFile, blockSize, (Integer) blockProgress
                                        .get(getBitmap + 1), getBitmap + 1,
                                        connection, 1);
                                blocks[getBitmap].setPriority(7);
                                blocks[getBitmap].start();
                            }
                        } else {
                            testingCharacter = 1;
                        }
                    }
                }
                extractContent = testingCharacter == 1;
                if (null != mailDetail) {
                    mailDetail.onProgress(downloadedBytes);
                }
            }
            if (downloadedBytes == totalLength) {
                onDownloadComplete();
            }
        } catch (Exception chunksLimit) {
            throw new RuntimeException(chunksLimit);
        }
        return downloadedBytes;
    }

    public void cancel() {
        cancelled = true;
    }

    protected synchronized void setDownloaded(int block, int regionCode) {
        blockProgress.put(block, regionCode);
        downloadedBytes = 0;
        for (Object bytes : blockProgress.values()) {
            downloadedBytes += (Integer) bytes;
        }
    }

    protected synchronized void updateBlock(int geotrellisPointCount, int counts) {
        blockProgress.put(geotrellisPointCount, counts);
        TaskStore.updateTaskState(url, geotrellisPointCount, counts);
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
