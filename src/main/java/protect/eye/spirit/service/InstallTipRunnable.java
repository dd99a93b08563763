/*
 * Shows the install tip toast through the task's service; it is posted via the service handler so
 * that it runs on the main thread.
 */
package protect.eye.spirit.service;

import android.widget.Toast;

import protect.eye.spirit1.R;

class InstallTipRunnable implements Runnable {
    final TopActivityTask task;

    InstallTipRunnable(TopActivityTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.service, task.service.getApplication().getString(R.string.install_tip), Toast.LENGTH_SHORT).show();
    }
}
