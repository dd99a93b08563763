/*
 * Receives a download's running byte total after each FileDownloader poll.
 */
package protect.eye.spirit.download2;

public interface ProgressListener {
    public void onProgress(int downloadedBytes);
}
