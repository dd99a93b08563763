/*
 * Receives the service's screen broadcasts and notification-button broadcasts and acts directly on
 * the service's fields. Screen-off stops the polling timer and the light listener. Screen-on
 * restarts the timer and, when auto mode is enabled, the listener. The protect action flips the
 * overlay together with the saved state flag, and the light action toggles the torch.
 */
package protect.eye.spirit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Timer;

import protect.eye.spirit1.R;

class ScreenReceiver extends BroadcastReceiver {

    final FloatWindowService service;

    ScreenReceiver(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            if (service.timer != null) {
                Log.d("FloatWindowService", "timer.cancel()");
                service.timer.cancel();
                service.timer = null;
            }
            if (service.sensorManager != null) {
                service.sensorManager.unregisterListener(service.lightListener);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // The null check keeps a second screen-on from starting a duplicate timer.
            if (service.timer == null) {
                Log.d("FloatWindowService", "timer.scheduleAtFixedRate(new RefreshTask(), 0L, tick)");
                if (service.handler == null) {
                    FloatWindowManager.initHandler();
                }
                service.timer = new Timer();
                service.timer.scheduleAtFixedRate(new TopActivityTask(service), 0, FloatWindowService.refreshInterval);
            }
            if (service.isAutoEnabled() && service.lightSensor != null && service.lightListener != null) {
                service.sensorManager.registerListener(service.lightListener, service.lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

        } else if ("triggle.protect1".equals(intent.getAction())) {
            // The toggle decides from whether the overlay exists now, not from the saved state,
            // and rewrites state to match the new visibility.
            if (!FloatWindowManager.isWindowShown()) {
                Log.d("FloatWindowService", "open_protect");
                service.getSharedPreferences("user_info", 0).edit().putBoolean("state", true).commit();
                FloatWindowManager.showSmallWindow(service.getApplicationContext());
                // Edits the existing notification views in place and reposts id 1; when no views
                // exist yet, it builds the whole notification.
                if (service.notificationViews != null) {
                    service.notificationViews.setImageViewResource(R.id.host_start, R.drawable.switch_on);
                    service.notificationManager.notify(1, service.statusNotification);
                } else {
                    service.showNotification();
                }
            } else {
                Log.d("FloatWindowService", "close_protect");
                service.getSharedPreferences("user_info", 0).edit().putBoolean("state", false).commit();
                FloatWindowManager.hideSmallWindow(service.getApplicationContext());
                if (service.notificationViews != null) {
                    service.notificationViews.setImageViewResource(R.id.host_start, R.drawable.switch_off);
                    service.notificationManager.notify(1, service.statusNotification);
                } else {
                    service.showNotification();
                }
            }
        } else if ("triggle.light1".equals(intent.getAction())) {
            Log.d("FloatWindowService", "triggle.light1");
            service.toggleLight();
        }
    }
}
