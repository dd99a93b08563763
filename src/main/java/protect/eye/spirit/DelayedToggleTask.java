/*
 * Runnable that asks the activity to turn protection on.
 */
package protect.eye.spirit;

class DelayedToggleTask implements Runnable {
	final ConfigActivity activity;
	DelayedToggleTask(ConfigActivity s) {
		activity = s;
	}

	@Override
	public void run() {
		activity.setProtectEnabled(true);
	}
}
