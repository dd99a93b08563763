/*
 * Timer task run every refreshInterval on the timer thread. It records the foreground activity
 * name. When the package installer is on top, it turns the overlay off through the protect
 * broadcast and shows a tip, then turns the overlay back on once the installer leaves.
 */
package protect.eye.spirit.service;

import android.content.Intent;

import java.util.TimerTask;

class TopActivityTask extends TimerTask {

    final FloatWindowService service;

    TopActivityTask(FloatWindowService service) {
        this.service = service;
    }

    private void checkTopActivity() {
        // The broadcast toggles, so it is sent only when the overlay is shown on entry. The
        // installing flag makes the later restore happen once per visit to the installer.
        if (service.topActivity.contains("PackageInstallerActivity")) {
            if (FloatWindowManager.isWindowShown()) {
                FloatWindowService.installing = true;
                if (service.handler != null) {
                    service.handler.post(new InstallTipRunnable(this));
                }
                service.sendBroadcast(new Intent("triggle.protect1"));//close_protect
            }
        } else {
            if (FloatWindowService.installing) {
                service.sendBroadcast(new Intent("triggle.protect1"));
                FloatWindowService.installing = false;
            }
        }
    }

    @Override
    public void run() {
        service.topActivity = FloatWindowManager.getTopActivityName(service);
        checkTopActivity();
    }
}
