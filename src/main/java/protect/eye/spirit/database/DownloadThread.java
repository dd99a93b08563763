/*
 * Writes one byte range of a shared target file, resuming from how many bytes of its segment are
 * already done. Its MultiThreadDownloader owner starts it and polls isFinished and getDownloaded.
 * After every read the thread reports through setCompletedBytes, and at most about every 800 ms
 * through updateSegmentProgress. A failure is signalled by setting the downloaded count to -1,
 * which the owner takes as the cue to start a replacement.
 */
package protect.eye.spirit.database;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import protect.eye.spirit.cache.Constants;

/**
 * Downloads one segment of a file into the target file.
 * 
 */

public class DownloadThread extends Thread
{

	private int segmentSize;
	private File saveFilePath;
	private int downloadedBytes;
	private URL downloadUrl;
	/**
	 * Segment positions count from 1.
	 */
	private int segmentPos = -1;
	/**
	 * Becomes true only when the read loop ends without an exception, which includes stopping
	 * because the owner was cancelled.
	 */
	private  boolean finished = false;
	private HttpURLConnection connection;
	public static  Map segmentMap = new HashMap();
	private MultiThreadDownloader owner;
    /**
     * Maps a url to the content length MultiThreadDownloader read; ProgressCallback divides by it.
     */
    public static Map contentLengths = new HashMap();//The contentLength of a download request
    private int mode;
	
	public DownloadThread(MultiThreadDownloader owner, URL downloadUrl,
			File saveFilePath, int segmentSize, int downloadedBytes,
			int segmentPos,HttpURLConnection connection,int mode)
	{
		this.downloadUrl = downloadUrl;
		this.saveFilePath = saveFilePath;
		this.segmentSize = segmentSize;
        this.owner = owner;
		this.segmentPos = segmentPos;
		this.downloadedBytes = downloadedBytes;
		this.connection = connection;
		this.mode = mode;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public long getDownloaded()
	{
		return this.downloadedBytes;
	}
       @Override
	public void run()
	{
		int startPos = 0;
		// A segment already at or past its size does nothing, and finished stays false.
		if (downloadedBytes < segmentSize) {
		InputStream in = null;
		RandomAccessFile file = null;
		try {
			    long lastLongTime=0;
				if(mode==1){
				HttpURLConnection conn = (HttpURLConnection)
				downloadUrl.openConnection();
				conn.setConnectTimeout(5 * 1000);// set timeout
				conn.setRequestMethod(Constants.REQUEST_METHOD);
				conn.setRequestProperty(Constants.HEADER_ACCEPT, Constants.ACCEPT_VALUE);
				conn.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE, Constants.ACCEPT_LANGUAGE_VALUE);
				conn.setRequestProperty(Constants.HEADER_REFERER,downloadUrl.toString());// referer
				conn.setRequestProperty(Constants.HEADER_CHARSET,Constants.CHARSET_VALUE);
				// Example: segmentSize 1000, segmentPos 2 and downloadedBytes 300 give the range
				// 1300-1999. The request resumes mid-segment and stops at the segment's last byte.
				startPos = this.segmentSize * (segmentPos - 1)+ downloadedBytes;
				int endPos = this.segmentSize * segmentPos - 1;
				conn.setRequestProperty(Constants.HEADER_RANGE, Constants.RANGE_UNIT+ "=" + startPos + "-" + (endPos ));// set request range
				conn.setRequestProperty(Constants.HEADER_USER_AGENT, Constants.USER_AGENT_VALUE);
				conn.setRequestProperty(Constants.HEADER_CONNECTION, Constants.CONNECTION_VALUE);
				in = conn.getInputStream();
				}else{
					in = this.connection.getInputStream();//A fresh one-segment download reads the probe connection
				}
				byte[] buffer = new byte[15 * 1024];

				file = new RandomAccessFile(this.saveFilePath,
						Constants.FILE_ACCESS_MODE);
				// In mode 1 the seek matches the requested range start. On the probe connection
				// startPos stays 0, so the body is written from the file's start.
				file.seek(startPos);
				int offset = 0;
				while (!owner.isCancelled() && (offset = in.read(buffer, 0, 15 * 1024)) != -1) {
					file.write(buffer, 0, offset);
					downloadedBytes += offset;
					long ts = System.currentTimeMillis();
					// Throttles the database write to one per 800 ms, while the in-memory total
					// below is updated after every read.
					if (ts - lastLongTime > 800) {
					lastLongTime = ts;
					owner.updateSegmentProgress(segmentPos, downloadedBytes);//update this part
                    	}
					owner.setCompletedBytes(segmentPos, downloadedBytes);
				}
				file.close();
				in.close();
				finished = true;
		} catch (Exception e) {
             // -1 tells the owner this thread failed. Its replacement resumes from the last count
             // the owner recorded.
             downloadedBytes=-1;
             try {
                 if (file != null) file.close();
                 if (in != null) in.close();
             } catch (Exception closing) {
             }
				}
		}
	}

 
}
