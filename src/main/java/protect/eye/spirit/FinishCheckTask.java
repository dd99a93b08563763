/*
 * Runs after a toggle broadcast and closes the screen if the filter window is not shown.
 */
package protect.eye.spirit;

import protect.eye.spirit.service.FloatWindowManager;

class FinishCheckTask implements Runnable {

    final ProtectReceiver receiver;

    FinishCheckTask(ProtectReceiver s) {
        receiver = s;
    }

	@Override
	public void run() {
        // The check runs after the delay ProtectReceiver sets, so it sees the window's state after
        // the toggle.
        if (!FloatWindowManager.isWindowShown()) {
            receiver.activity.finish();
        }
	}

}
