/*
 * Opens the system wireless settings, started from the controller's context, when the dialog
 * button this listener is set on is tapped.
 */
package com.mineto.adwindow;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The "go2set" button of the no-network dialog opens the network settings.
 */
class NetworkSettingsClickListener implements DialogInterface.OnClickListener {
	final AdButtonController owner;

	NetworkSettingsClickListener(AdButtonController controller) {
		owner = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// The new-task flag lets the start work from a context that is not an activity, such as a
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.context.startActivity(intent);
	}
}
