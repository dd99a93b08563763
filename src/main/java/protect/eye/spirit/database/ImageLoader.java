/*
 * Keeps static collections shared by the download classes. It starts one new thread per bitmap
 * load or file copy, with no pooling.
 */
package protect.eye.spirit.database;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageLoader {
	public static Map bitmapCache = new HashMap();
	/**
	 * Keyed by url; each value is a String array of url, key, type and title, read when
	 * MultiThreadDownloader starts the next queued download.
	 */
	public static Map pendingRequests = new ConcurrentHashMap();
	public static List downloadingUrls = new CopyOnWriteArrayList();
	public static List loadedUrls = new ArrayList();

	public void loadBitmap(final String imageURL, final int i, final Handler handler) {
		// A null url starts nothing, and the handler gets no message.
		if (imageURL == null) {
			return;
		}
		BitmapLoadTask aL = new BitmapLoadTask(this, imageURL, i, handler);
		new Thread(aL).start();
	}

	public void downloadFile(final String url, final String path,Handler handler) {
		FileSaveTask fst = new FileSaveTask(this, url, path,handler);
		new Thread(fst).start();
	}

}
