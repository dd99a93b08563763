/*
 * Runs a segmented HTTP download into a partial file and finishes it. The constructor opens a
 * probe connection and requires a 200 response. It then reads the content length, picks the target
 * file and restores per-segment progress from DbStore. download starts one DownloadThread per
 * unfinished segment, polls every second until none is running, and calls onFinished when the byte
 * total matches. Threads report through setCompletedBytes and updateSegmentProgress, which share
 * segmentProgress. onFinished checks the renamed file, then either opens it and starts the next
 * queued request, or deletes it and retries once.
 */
package protect.eye.spirit.database;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import protect.eye.spirit.core.NetworkUtils;
import protect.eye.spirit.cache.AppSettings;
import protect.eye.spirit.cache.AppList;
import protect.eye.spirit.cache.Constants;

public class MultiThreadDownloader {
    /**
     * Bytes per segment: the ceiling of totalBytes divided by the segment count.
     */
    private int segmentSize;
    private File targetFile;
    private DownloadThread[] segments;
    private int completedBytes = 0;
    private int totalBytes = 0;
    private Context context;
    private String url;
    private String fileName;
    private boolean cancelled;
    private int mode;
    private String key;
    private int downloadType;
    private String title;
    /**
     * Per-url count of failed validity checks, shared by all downloaders.
     */
    public static Map retryCounts = new HashMap();//if download failed or content not correct,retry once.
    /**
     * Maps a segment position (from 1) to the bytes done in that segment. It is concurrent because
     * worker threads write it while download reads it.
     */
    private Map<Integer, Integer> segmentProgress = new ConcurrentHashMap<Integer, Integer>();
    /**
     * One budget for all segments of this download. Each poll that sees a failed thread takes one.
     * Once the budget drops below zero, failed segments are dropped instead of restarted.
     */
    private int failures=3;//retry 3 times if a segment failed
    /**
     * The probe connection opened by the constructor. A fresh single-segment download reads its
     * body directly, and download disconnects it on exit.
     */
    private HttpURLConnection connection=null ;

    public MultiThreadDownloader(Context context, String url, File savedFile,
                                 int num, int mode, String key, int downloadType, String title) {
        try {
            this.downloadType = downloadType;
            this.title = title;
            this.key = key;
            this.context = context;
            this.url = url;
            this.mode = mode;
            DbStore.setAppContext(context);
            URL downloadUrl = new URL(url);
            // savedFile is treated as a directory, and the target file is created inside it.
            if (!savedFile.exists()) {
                savedFile.mkdirs();
            }

            this.segments = new DownloadThread[num];

             connection = (HttpURLConnection) downloadUrl
                    .openConnection();
            connection.setConnectTimeout(5 * 1000);// set timeout
            connection.setRequestMethod(Constants.REQUEST_METHOD);
            connection.setRequestProperty(Constants.HEADER_ACCEPT, Constants.ACCEPT_VALUE);
            connection.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE, Constants.ACCEPT_LANGUAGE_VALUE);
            connection.setRequestProperty(Constants.HEADER_REFERER,downloadUrl.toString());// referer
            connection.setRequestProperty(Constants.HEADER_CHARSET, Constants.CHARSET_VALUE);
            connection.setRequestProperty(Constants.HEADER_USER_AGENT, Constants.USER_AGENT_VALUE);
            connection.setRequestProperty(Constants.HEADER_CONNECTION, Constants.CONNECTION_VALUE);
            connection.connect();
            readHeaders(connection);
            // Any other status throws. The catch below disconnects and rethrows as
            // RuntimeException, which DownloadTask catches.
            if (connection.getResponseCode() == 200) {
                this.totalBytes = connection.getContentLength();
                DownloadThread.contentLengths.put(url, totalBytes);
                // The name carries Constants.PARTIAL_SUFFIX until finalizeFile renames the file.
                fileName = AppList.fileName(url) + Constants.PARTIAL_SUFFIX;
                if (downloadType == 11111) {
                    this.targetFile = new File(savedFile, Constants.DEFAULT_FILE_NAME);
                } else {
                    this.targetFile = new File(savedFile, fileName);
                }
                // Restores progress recorded by an earlier run for the same url.
                Map mem = DbStore.queryIntMap(url);
                if (mem.size() > 0) {
                    Set<Map.Entry<Integer, Integer>> intSet = mem.entrySet();
                    for (Map.Entry<Integer, Integer> entry : intSet) {
                        segmentProgress.put(entry.getKey(), entry.getValue());
                    }
                }
                // Previous bytes are counted only when there is one entry per segment; otherwise
                // download resets every segment to zero.
                if( segmentProgress.size() ==segments.length){
                    for (int i = 0; i < segments.length; i++) {
                        completedBytes=completedBytes+ (int) segmentProgress
                                .get(i + 1);//init previous length
                    }}
                // Example: 10 bytes in 3 segments give 4, so the segments cover 0-3, 4-7 and 8-11,
                // and the last range runs past the end.
                this.segmentSize = totalBytes % segments.length == 0 ? totalBytes
                        / segments.length : totalBytes / segments.length + 1;
            } else {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads headers by index until getHeaderField returns null. The status line comes first with a
     * null key, and readHeaders prints it without a name.
     */
    public static Map<String, String> getResponseHeaders(HttpURLConnection conn) {
        Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
        int i = 0;
        while (true) {
            String value = conn.getHeaderField(i);
            if (value == null)
                break;
            responseHeaders.put(conn.getHeaderFieldKey(i), value);
            i++;
        }
        return responseHeaders;
    }

    private static void logHeader(String s) {
    }

    /**
     * Removes the url from both queues and deletes the file under the name without its last
     * character. It then waits two seconds and, if isRetry is true, starts the whole request again
     * in mode 1 through DownloadLauncher. Exceptions are swallowed.
     */
    private void retryOrFail(boolean isRetry) {
        try {
            ImageLoader.pendingRequests.remove(url);
            ImageLoader.downloadingUrls.remove(url);
            AppSettings.deleteFile(fileName
                    .substring(0, fileName.length() - 1), this.context, downloadType);
            Thread.sleep(2000L);
            if (isRetry) {
                DownloadLauncher.startDownload(url, context, 1, key, downloadType, title); //try again
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs once the byte total matches the content length. For types other than 11111 it renames
     * the partial file and checks it with AppSettings.isValidFile. Type 11111 only sends -10 to
     * DbStore.handler.
     */
    private void onFinished() {
        try {
            // The segment records are deleted first, so a later request for this url starts from
            // zero.
            DbStore.deleteByKey(url);
            if (downloadType != 11111) {
                File file = finalizeFile();
                Thread.sleep(500);
                // Seeds the count so the failure branch can increment it.
                if (retryCounts.get(url) == null) {
                    retryCounts.put(url, 0);
                }
                if (AppSettings.isValidFile(
                        context, AppSettings.getDownloadPath(downloadType) + "/"
                        + fileName.substring(0, fileName.length() - 1))) {

                    // On success the handler gets the download type, the url leaves both queues,
                    // the final name is saved and the file is opened.
                    DbStore.handler.sendEmptyMessage(downloadType);
                    ImageLoader.pendingRequests.remove(url);
                    ImageLoader.downloadingUrls.remove(url);
                    saveTaskState();
                    Intent intent = AppSettings.getOpenFileIntent(context,
                            file, true);
                    context.startActivity(intent);
                    // Removes every key form ProgressCallback may have stored; for example, the
                    // title "Weather" was stored as "Weat../".
                    DownloadTask.progressTexts.remove(title+"/");
                    DownloadTask.progressTexts.remove(title);
                    if(title.length()>4){
                    DownloadTask.progressTexts.remove(title.substring(0,4)+"../");
                    DownloadTask.progressTexts.remove(title.substring(0,4)+"..");
                    }

                    NetworkUtils.showNotification(android.R.drawable.stat_sys_download_done, context,
                            Constants.DOWNLOAD_COMPLETE_TEXT,downloadType,32,intent,title,-1);
                    // Starts at most one queued request, and only while fewer than three are
                    // downloading.
                    if (ImageLoader.pendingRequests.size() > 0 && ImageLoader.downloadingUrls.size() < 3) {
                        Iterator i = ImageLoader.pendingRequests.entrySet()
                                .iterator();
                        while (i.hasNext()) {//Start the first pending request that is not downloading yet
                            Map.Entry entry = (Map.Entry) i.next();
                            if(!ImageLoader.downloadingUrls.contains(entry.getKey())){
                                DownloadLauncher.startDownload(((String[]) entry.getValue())[0], context, 1,
                                        ((String[]) entry.getValue())[1], Integer.valueOf(((String[]) entry.getValue())[2]), ((String[]) entry.getValue())[3]);
                                break;
                            }
                        }
                    }
                } else {
                    DownloadTask.progressTexts.remove(title+"/");
                    DownloadTask.progressTexts.remove(title);
                    if(title.length()>4){
                        DownloadTask.progressTexts.remove(title.substring(0,4)+"../");
                        DownloadTask.progressTexts.remove(title.substring(0,4)+"..");
                    }
                    // The shared notification with id 100 is cancelled when fewer than two
                    // progress entries remain.
                    if(DownloadTask.progressTexts.size()<2){
                        NetworkUtils.cancelNotification(context,100);
                    }
                    Thread.sleep(3 * 1000);
                    // The first failed check sets the count to 1 and retries. The second sets it
                    // to 2, removes the request from the queue, resets the count to 0 and deletes
                    // the file without retrying.
                    int ct = ((Integer) retryCounts.get(url)) + 1;
                    retryCounts.put(url, ct);
                    if (ct < 2) {
                        retryOrFail(true);
                    } else {
                        ImageLoader.pendingRequests.remove(url);
                        retryCounts.put(url, 0);
                        retryOrFail(false);// Give up after the retry failed too
                    }
                }
            } else {
                DbStore.handler.sendEmptyMessage(-10);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a "key:value" line for each response header, with no key part when the key is null,
     * and passes each line to logHeader.
     */
    public static void readHeaders(HttpURLConnection conn) {
        Map<String, String> headers = getResponseHeaders(conn);
        Set<Map.Entry<String, String>> setEntry = headers.entrySet();
        for (Map.Entry<String, String> entry : setEntry) {
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            logHeader(key + entry.getValue());
        }
    }

    private File finalizeFile() {//Rename the finished file to its final name and return it
        // newFile drops the last character of fileName, while startedFile uses the full partial
        // name.
        File newFile = new File(AppSettings.getDownloadPath(downloadType) + "/" + fileName.substring(0, fileName.length() - 1));
        File startedFile = new File(AppSettings.getDownloadPath(downloadType) + "/" + fileName.substring(0, fileName.length()));
        startedFile.renameTo(newFile);
        return newFile;
    }

    /**
     * Stores "name;type;title" under the request key, for example "app.apk;3;Weather".
     */
    private void saveTaskState() {
        SharedPreferences settings = context.getSharedPreferences( Constants.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, fileName
                .substring(0, fileName.length() - 1) + ";" + downloadType+ ";" + title);
        editor.commit();
    }

    /**
     * Blocks the calling thread until every segment thread has ended or been given up, then
     * returns the byte total. It calls onFinished only when that total equals the content length.
     */
    public int download(ProgressListener listener) {
        try {
            URL downloadUrl = new URL(url);
            // With one segment this value becomes the thread's mode. On a fresh start it stays 10,
            // so the thread reads the probe connection from offset 0. After restored progress it
            // is 1, so the thread opens its own ranged request.
            int responseCode = 10;
            if (!(segmentProgress.size() == segments.length)) {
                segmentProgress.clear();
                for (int i = 0; i < segments.length; i++) {
                    segmentProgress.put(i + 1, 0);
                }
                completedBytes = 0;
            }else{
                responseCode=1;
            }
            for (int i = 0; i < segments.length; i++) {
                int downLength = segmentProgress.get(i + 1);
                // A segment is skipped when it is already full or when the restored total already
                // covers the file.
                if (downLength < segmentSize && completedBytes < totalBytes) {
                    segments[i] = new DownloadThread(this, downloadUrl,
                            targetFile, segmentSize, segmentProgress
                            .get(i + 1), i + 1,connection,segments.length == 1 ? responseCode : 1);
                    segments[i].setPriority(7);
                    segments[i].start();
                } else {
                    segments[i] = null;
                }
            }
            // Replaces any stored records for the url with the current map before waiting. The new
            // records are written only when title is set.
            DbStore.deleteByKey(url);
            if(title!=null){
                DbStore.insertEntries(url, key, segmentProgress, downloadType,
                        title);
            }
            boolean notFinished = true;
            // Each pass sleeps one second. notFinished is set again only for a thread still
            // running or a failed one that was restarted.
            while (notFinished) {// Judge this downloader all segments still not finished.
                Thread.sleep(1000);
                notFinished = false;
                for (int i = 0; i < segments.length; i++) {
                    if (segments[i] != null && !segments[i].isFinished()) {
                        if(segments[i].getDownloaded()==-1){//this segment failed
                            failures=failures-1;
                            if(failures<0){
                                segments[i] = null;//no retries left: give this segment up
                            }else{
                                notFinished = true;
                                // The replacement resumes from the last count in segmentProgress
                                // and uses mode 1, so it requests its own range.
                                segments[i] = new DownloadThread(this, downloadUrl,
                                        targetFile, segmentSize, segmentProgress
                                        .get(i + 1), i + 1,connection,1);
                                segments[i].setPriority(7);
                                segments[i].start();
                            }
                        }else{
                            notFinished = true;
                        }
                    }
                }
                if (listener != null) {
                    // The listener sees the running total once per second, not after every read.
                    listener.onProgress(completedBytes);
                }
            }
            if (completedBytes == totalBytes) {
                onFinished();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The probe connection is disconnected on every exit path.
            connection.disconnect();
        }
        return completedBytes;
    }

    /**
     * Recomputes the total from all segments after each read. It is synchronized on this
     * downloader, as updateSegmentProgress is.
     */
    protected synchronized void setCompletedBytes(int segmentPos, int downloaded) {
        segmentProgress.put(segmentPos, downloaded);
        completedBytes = 0;
        for (int bytes : segmentProgress.values()) {
            completedBytes += bytes;
        }
    }

    /**
     * Also persists one segment's count through DbStore.insertRecord; DownloadThread calls this at
     * most about every 800 ms.
     */
    protected synchronized void updateSegmentProgress(int segmentPos,
                                                      int completedBytes) {

        segmentProgress.put(segmentPos, completedBytes);
        DbStore.insertRecord(url, segmentPos, completedBytes,
                context);

    }

    /**
     * Each DownloadThread checks this before every read and ends its loop when it is true.
     */
    public boolean isCancelled() {
        return cancelled;
    }
}
