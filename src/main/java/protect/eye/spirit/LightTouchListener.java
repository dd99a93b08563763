/*
 * Records a tap on the light panel and consumes every touch there.
 */
package protect.eye.spirit;

import android.view.MotionEvent;
import android.view.View;

class LightTouchListener implements View.OnTouchListener {

	final ConfigActivity activity;
	
	LightTouchListener(ConfigActivity configActivity) {
		activity = configActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.lightTouched = true;
		}
		// Returning true on every action keeps these touches away from
		// ConfigActivity.onTouchEvent.
		return true;
	}

}
