package com.mineto.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mineto.adwindow.AdButtonController;
import com.mineto.adwindow.AdDialog;

/**
 * Hosts the ad dialog of a controller that lives in a Service, which cannot show dialogs itself,
 * and finishes when the dialog closes.
 */
public class DialogParentActivity extends Activity implements DialogInterface.OnDismissListener {

	/**
	 * Must be set before this activity starts, because the dialog reads the controller's ad info
	 * as soon as it is created.
	 */
	public static AdButtonController adButtonController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdDialog dialog = new AdDialog(this, android.R.style.Theme_Holo_Dialog, adButtonController);
		// Finishing the activity when the dialog closes keeps an empty host window from staying on
		// screen.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
