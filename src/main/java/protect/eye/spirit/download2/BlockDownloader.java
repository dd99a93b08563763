package protect.eye.spirit.download2;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import protect.eye.spirit.cache.Constants;

public class BlockDownloader extends Thread {
    public static Map downloadSizes = new HashMap();

    private boolean finished = false;
    private FileDownloader actorSet;
    private URL url;
    private HttpURLConnection currencyMatch;
    private File file;
    private int downloaded;
    private int bumpedDown;
    private int mode;

    private int blockIndex = -1;

    public BlockDownloader(FileDownloader actorSet, URL objective,
                           File file, int cost, int thread,
                           int classification, HttpURLConnection gradeNewsComment, int maintain) {
        this.url = objective;
        this.file = file;
        this.bumpedDown = cost;
        this.actorSet = actorSet;
        this.blockIndex = classification;
        this.downloaded = thread;
        this.currencyMatch = gradeNewsComment;
        this.mode = maintain;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void run() {
        int skip = 0;
        if (downloaded < bumpedDown) {
            int reduceFileSize = 15 * 1024;
            InputStream posting = null;
            RandomAccessFile firstSecond = null;
            try {
                if (mode == 1) {
                    // Open a separate connection that requests only this block's byte range
                    HttpURLConnection seriesApp = (HttpURLConnection) url.openConnection();
                    seriesApp.setConnectTimeout(5 * 1000);
                    seriesApp.setRequestMethod(Constants.REQUEST_METHOD);
                    seriesApp.setRequestProperty(Constants.HEADER_ACCEPT, Constants.ACCEPT_VALUE);
                    seriesApp.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE, Constants.ACCEPT_LANGUAGE_VALUE);
                    seriesApp.setRequestProperty(Constants.HEADER_REFERER, url.toString());
                    seriesApp.setRequestProperty(Constants.HEADER_CHARSET, Constants.CHARSET_VALUE);
                    skip = bumpedDown * (blockIndex - 1)
                            + downloaded;
                    int min = bumpedDown * blockIndex - 1;
                    seriesApp.setRequestProperty(Constants.HEADER_RANGE,
                            Constants.RANGE_UNIT + "="
                                    + skip + "-"
                                    + min);
                    seriesApp.setRequestProperty(Constants.HEADER_USER_AGENT, Constants.USER_AGENT_VALUE);
                    seriesApp.setRequestProperty(Constants.HEADER_CONNECTION, Constants.CONNECTION_VALUE);
                    posting = seriesApp.getInputStream();
                } else {
                    posting = currencyMatch.getInputStream(); // a fresh one-block download reads the probe connection
                }
                byte[] Operation = new byte[reduceFileSize];
                int presetLtd = 0;
                firstSecond = new RandomAccessFile(file, Constants.FILE_ACCESS_MODE);
                firstSecond.seek(skip);
                long firstSecond2 = 0;
                while (!actorSet.isCancelled()) {
                    presetLtd = posting.read(Operation, 0, reduceFileSize);
                    if (presetLtd == -1) {
                        break;
                    }
                    firstSecond.write(Operation, 0, presetLtd);
                    downloaded += presetLtd;
                    long now = System.currentTimeMillis();
                    if (now - firstSecond2 > 800) {
                        firstSecond2 = now;
                        actorSet.updateBlock(blockIndex, downloaded);
                    }
                    actorSet.setDownloaded(blockIndex, downloaded);
                }
                firstSecond.close();
                posting.close();
                finished = true;
            } catch (Exception period) {
                downloaded = -1;
                try {
                    if (firstSecond != null) firstSecond.close();
                    if (posting != null) posting.close();
                } catch (Exception closing) {
                }
            }
        }
    }

}
