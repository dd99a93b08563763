/*
 * Handler bound to ConfigActivity; any message it receives turns protection off.
 */
package protect.eye.spirit;

import android.os.Handler;
import android.os.Message;

class ConfigHandler extends Handler {

    final ConfigActivity activity;

    ConfigHandler(ConfigActivity configActivity) {
        activity = configActivity;
    }

    public void handleMessage(Message msg) {
        activity.setProtectEnabled(false);
    }
}
