/*
 * Builds a MultiThreadDownloader for one request and runs it on the calling thread, with a
 * ProgressCallback that reads this task's fields. The downloader is published in static state that
 * other classes read.
 */
package protect.eye.spirit.database;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Basic downloadTask.
 *
 */
public class DownloadTask implements Runnable
{

	/**
	 * Counts reruns of run; it allows one rerun after a failure.
	 */
	private int retryCount=0;
	private File newPath;
	private String key;
	Context context;
	String url;
	private int mode;
	int type;
	String title;
	public static Map progressTexts = new HashMap();//Progress text of the active downloads, keyed by shortened title
	/**
	 * Holds the downloader of the most recently run task; each run overwrites it.
	 */
	public static MultiThreadDownloader currentDownloader;
	public static List taskQueue = Collections.synchronizedList(new ArrayList());
	public DownloadTask(String url, File newPath, Context context, int mode,
			String key, int type, String title)
	{
		this.type = type;
		this.title = title;
		this.key = key;
		this.context = context;
		this.url = url;
		this.newPath = newPath;
		this.mode = mode;
	}
	@Override
	public void run()
	{
		try {
			MultiThreadDownloader downloader = null;
			// Mode 1 also records the downloader in taskQueue. Mode 2 builds the same
			// single-segment downloader without queueing it.
			if (mode == 1) {
				downloader = new MultiThreadDownloader( context, url, newPath,
						1, mode, key, type, title);
				if (!taskQueue.contains(downloader)) {
					taskQueue.add(downloader);
				}
			} else if (mode == 2) {

				downloader = new MultiThreadDownloader(context, url, newPath,
						1, mode, key, type,title);
            }
			currentDownloader = downloader;
			downloader.download(new ProgressCallback(this));
		} catch (Exception e) {
			// The downloader's constructor and download wrap their failures in RuntimeException,
			// which lands here.
			if (retryCount++ < 1) {
				run(); //Try the download once more, then give up.
			}
		}
	}
	
}
