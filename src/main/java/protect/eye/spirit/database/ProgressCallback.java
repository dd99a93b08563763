/*
 * Turns the running byte total into a whole percentage, stores it in DownloadTask.progressTexts
 * and refreshes the shared download notification. Type 11111 is ignored.
 */
package protect.eye.spirit.database;

import android.content.Intent;

import protect.eye.spirit.core.NetworkUtils;
import protect.eye.spirit.cache.Constants;

   class ProgressCallback implements ProgressListener
	{
		final DownloadTask task;
		ProgressCallback(DownloadTask downloadTask)
		{
				task = downloadTask;
		}
		@Override
		public void onProgress(int progress)
		{
				try {
					if(task.type!=11111){
					float size = 0;
					if (DownloadThread.contentLengths.get(task.url) != null) {
						// Example: 512000 of 1024000 bytes gives 0.5, which is 50 percent. With no
						// recorded length the size stays 0.
						size = (float) progress / (Integer) DownloadThread.contentLengths.get(task.url);
					}
					int b = (int)(size * 100);
					// Titles longer than four characters are keyed by their first four plus "../",
					// the same form onFinished removes.
					if(task.title.length()>4){
					DownloadTask.progressTexts.put(task.title.substring(0,4)+"../", b+"%:");//Replace those oversize titles
					}else{
						DownloadTask.progressTexts.put(task.title+"/",b+"%:");//keep name like xxxxx/
					}
				
				    NetworkUtils.showNotification(android.R.drawable.stat_sys_download, task.context,
							Constants.NOTIFY_DOWNLOADING_TITLE,100,16,new Intent(),task.title,b);
				}}catch(Exception e){
					e.printStackTrace();} 
		}
	}
