/*
 * Forwards a click on the view this listener is set on to the controller's handleClick.
 */
package com.mineto.adwindow;

import android.view.View;

class AdButtonClickListener implements View.OnClickListener {
	final AdButtonController owner;

	AdButtonClickListener(AdButtonController controller) {
		owner = controller;
	}

	@Override
	public void onClick(View v) {
		owner.handleClick();
	}
}
