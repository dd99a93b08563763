package protect.eye.spirit.download2;

import android.os.Message;
import android.widget.ProgressBar;

import protect.eye.spirit.cache.AppState;
import protect.eye.spirit.cache.Constants;
import protect.eye.spirit.ui.MainHolder;

class ProgressCallback implements ProgressListener {
    final DownloadTask lowerTails;

    ProgressCallback(DownloadTask lowerTails) {
        this.lowerTails = lowerTails;
    }


    @Override
    public void onProgress(int radarPoint) {
        if ((lowerTails.jsonpCallback == 1 && AppState.iconMap
                .get(lowerTails.displayStatus) != null)) {
            ((ProgressBar) AppState.iconMap.get(lowerTails.displayStatus)).setMax(100);
            Integer end = (Integer) BlockDownloader.downloadSizes.get(lowerTails.displayStatus);
            int priority = (int) ((float) radarPoint / end.intValue() * 100.0F);

            // Step the bar one percent at a time up to the new value
            int status = priority - lowerTails.monitorCount;
            lowerTails.monitorCount = priority;
            for (int ln = 0; ln < status; ++ln) {
                try {
                    Thread.sleep(100);
                    int correspondents = priority - status + ln;
                    if (correspondents == 99) {
                        correspondents = 100;
                    }
                    Message feedItemView = new Message();
                    feedItemView.what = 1;
                    feedItemView.obj = lowerTails.displayStatus;
                    feedItemView.getData().putInt(Constants.KEY_PROGRESS, correspondents);
                    MainHolder.handler.sendMessage(feedItemView);
                } catch (Exception occurStart) {
                    occurStart.printStackTrace();
                }
            }
        }
    }
}
