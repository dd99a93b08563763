/*
 * Copies one block of a remote file into a shared local file on its own thread, as one of the
 * workers that FileDownloader starts, polls and restarts. A worker either opens its own ranged
 * request or reads the connection FileDownloader already opened, then writes at the block's
 * offset. It reports its byte count to the owner after every read and saves it at most about every
 * 800 ms. A failure leaves the worker unfinished with a count of -1, which is the signal
 * FileDownloader polls for.
 */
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
    /**
     * Maps each URL to the total length FileDownloader read from the response; ProgressCallback
     * divides by it to get a percentage.
     */
    public static Map downloadSizes = new HashMap();

    private boolean finished = false;
    private FileDownloader owner;
    private URL url;
    private HttpURLConnection connection;
    private File file;
    /**
     * Bytes already written for this block, starting from the saved count passed in; set to -1
     * when the copy fails.
     */
    private int downloaded;
    private int blockSize;
    private int mode;

    private int blockIndex = -1;

    public BlockDownloader(FileDownloader owner, URL url,
                           File file, int blockSize, int downloaded,
                           int blockIndex, HttpURLConnection connection, int mode) {
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.owner = owner;
        this.blockIndex = blockIndex;
        this.downloaded = downloaded;
        this.connection = connection;
        this.mode = mode;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void run() {
        int startPos = 0;
        // A block that already holds its full size does no work, and isFinished stays false.
        if (downloaded < blockSize) {
            int bufferSize = 15 * 1024;
            InputStream in = null;
            RandomAccessFile out = null;
            try {
                if (mode == 1) {
                    // Open a separate connection that requests only this block's byte range
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setRequestMethod(Constants.REQUEST_METHOD);
                    conn.setRequestProperty(Constants.HEADER_ACCEPT, Constants.ACCEPT_VALUE);
                    conn.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE, Constants.ACCEPT_LANGUAGE_VALUE);
                    conn.setRequestProperty(Constants.HEADER_REFERER, url.toString());
                    conn.setRequestProperty(Constants.HEADER_CHARSET, Constants.CHARSET_VALUE);
                    // The range skips what was already saved: with blockSize 1000, blockIndex 2
                    // and downloaded 300 it is 1300-1999. In the other mode startPos stays 0, so
                    // writing begins at the start of the file.
                    startPos = blockSize * (blockIndex - 1)
                            + downloaded;
                    int endPos = blockSize * blockIndex - 1;
                    conn.setRequestProperty(Constants.HEADER_RANGE,
                            Constants.RANGE_UNIT + "="
                                    + startPos + "-"
                                    + endPos);
                    conn.setRequestProperty(Constants.HEADER_USER_AGENT, Constants.USER_AGENT_VALUE);
                    conn.setRequestProperty(Constants.HEADER_CONNECTION, Constants.CONNECTION_VALUE);
                    in = conn.getInputStream();
                } else {
                    in = connection.getInputStream(); // a fresh one-block download reads the probe connection
                }
                byte[] buffer = new byte[bufferSize];
                int count = 0;
                out = new RandomAccessFile(file, Constants.FILE_ACCESS_MODE);
                out.seek(startPos);
                long lastUpdate = 0;
                // Cancellation is checked only between reads, so a cancelled worker stops after
                // its current read returns, closes both streams and counts as finished.
                while (!owner.isCancelled()) {
                    count = in.read(buffer, 0, bufferSize);
                    if (count == -1) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    downloaded += count;
                    long now = System.currentTimeMillis();
                    // Saving to the task store happens only when more than 800 ms have passed; the
                    // first read always saves, since lastUpdate starts at 0.
                    if (now - lastUpdate > 800) {
                        lastUpdate = now;
                        owner.updateBlock(blockIndex, downloaded);
                    }
                    // The owner's running total is refreshed on every read, so its polling loop
                    // sees current progress.
                    owner.setDownloaded(blockIndex, downloaded);
                }
                out.close();
                in.close();
                finished = true;
            } catch (Exception e) {
                // -1 is the value FileDownloader.download checks to decide that a block needs a
                // restart; finished is left false.
                downloaded = -1;
                try {
                    if (out != null) out.close();
                    if (in != null) in.close();
                } catch (Exception closing) {
                }
            }
        }
    }

}
