package protect.eye.spirit;

import android.view.View;

import com.capricorn.g;

class RayMenuListener implements g {
	
	final ConfigActivity activity;

	RayMenuListener(ConfigActivity s) {
		activity = s;
	}

	@Override
	public void a() {
		// Keeps the three controls in one shared visibility state, switched by the menu callback.
		if (activity.rayMenu.a()) {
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
