/*
 * Receives a download's running byte total from MultiThreadDownloader's polling loop.
 */
package protect.eye.spirit.database;

public interface ProgressListener {
	public void onProgress(int progress);
}
