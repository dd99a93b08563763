/*
 * Keeps the ray menu from overlapping the other controls.
 */
package protect.eye.spirit;

import android.view.View;

import com.capricorn.RayListener;

class RayMenuListener implements RayListener {
	
	final ConfigActivity activity;

	RayMenuListener(ConfigActivity s) {
		activity = s;
	}

	@Override
	public void onToggle() {
		// While the menu is expanded the more button, seek bar and close button are hidden; when
		// it collapses they come back.
		if (activity.rayMenu.isExpanded()) {
			activity.moreButton.setVisibility(View.INVISIBLE);
			activity.seekBar.setVisibility(View.INVISIBLE);
			activity.closeButton.setVisibility(View.INVISIBLE);
		} else {
			activity.moreButton.setVisibility(View.VISIBLE);
			activity.seekBar.setVisibility(View.VISIBLE);
			activity.closeButton.setVisibility(View.VISIBLE);
		}
	}

}
