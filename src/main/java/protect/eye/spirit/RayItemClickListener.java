/*
 * Handles a pick in the ray menu: it saves the colour and recolours the filter right away.
 */
package protect.eye.spirit;

import android.view.View;

import protect.eye.spirit.service.FloatWindowManager;

class RayItemClickListener implements View.OnClickListener {
	
	private final int iconRes;
	private final int index;
	final ConfigActivity activity;

	RayItemClickListener(ConfigActivity s, int id, int i) {
		activity = s;
		iconRes = id;
		index = i;
	}

	@Override
	public void onClick(View v) {
		activity.rayMenu.setMainIcon(iconRes);
		FloatWindowManager.saveFilterColor(index);
		// Reapplies the current strength so the new colour shows at once; the progress value is
		// saved again as well.
		activity.applyFilter(activity.seekBar.getProgress());
	}

}
