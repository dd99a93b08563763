/*
 * Turns the byte totals that FileDownloader reports into percentage messages for the UI handler,
 * but only for mode 1 tasks whose progress bar is registered.
 */
package protect.eye.spirit.download2;

import android.os.Message;
import android.widget.ProgressBar;

import protect.eye.spirit.cache.AppState;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.ui.MainHolder;

class ProgressCallback implements ProgressListener {
    final DownloadTask task;

    ProgressCallback(DownloadTask task) {
        this.task = task;
    }


    @Override
    public void onProgress(int downloadedBytes) {
        if ((task.mode == 1 && AppState.progressMap
                .get(task.url) != null)) {
            ((ProgressBar) AppState.progressMap.get(task.url)).setMax(100);
            Integer totalBytes = (Integer) BlockDownloader.downloadSizes.get(task.url);
            // Truncated percentage: 512 of 2048 bytes gives 25.
            int percent = (int) ((float) downloadedBytes / totalBytes.intValue() * 100.0F);

            // Step the bar one percent at a time up to the new value
            int steps = percent - task.shownPercent;
            // Each step sends one value, 100 ms apart, from the old percentage up to one below the
            // new one: going from 20 to 25 sends 20 to 24, and 99 is sent as 100. A lower
            // percentage sends nothing. The sleeps run on the download's polling thread.
            task.shownPercent = percent;
            for (int i = 0; i < steps; ++i) {
                try {
                    Thread.sleep(100);
                    int progress = percent - steps + i;
                    if (progress == 99) {
                        progress = 100;
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = task.url;
                    msg.getData().putInt(Constants.KEY_PROGRESS, progress);
                    MainHolder.handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
