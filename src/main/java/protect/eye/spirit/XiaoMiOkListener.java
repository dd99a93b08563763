package protect.eye.spirit;

import android.view.View;

/**
 * The OK button closes the hint screen.
 */
class XiaoMiOkListener implements View.OnClickListener {

	final XiaoMiActivity activity;

	XiaoMiOkListener(XiaoMiActivity s) {
		activity = s;
	}

	@Override
	public void onClick(View v) {
		// Finishing returns to the screen that was below the hint.
		activity.finish();
	}
}
