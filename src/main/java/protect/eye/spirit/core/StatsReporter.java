package protect.eye.spirit.core;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Hands the grid's events (1: tapped, 2: downloaded) of a record on to the analytics service.
 */
public class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance() {
        return instance;
    }

    public void report(Context context, int id, int event) {
        // For example, record 12 being tapped sends the event "app_12_1".
        MobclickAgent.onEvent(context, "app_" + id + "_" + event);
    }
}
