/*
 * Forwards seek bar changes to applyFilter and shows the percentage label only while the user
 * drags.
 */
package protect.eye.spirit;

import android.view.View;
import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final ConfigActivity activity;
	
	SeekBarListener(ConfigActivity configActivity) {
		activity = configActivity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		 // fromUser is ignored, so changes made in code are applied and saved too.
		 activity.applyFilter(progress);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (activity.indicatorText != null) {
			activity.indicatorText.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Hides the label again when the drag ends.
		activity.indicatorText.setVisibility(View.INVISIBLE);
	}

}
