/*
 * Sets the ad's title and an empty image view first, then fills the view from a background
 * download; tapping the image opens the ad's target through the controller and closes the dialog.
 */
package com.mineto.adwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the ad's title and image; a tap on the image opens the ad's target.
 */
public class AdDialog extends Dialog implements View.OnClickListener {
	final AdButtonController owner;
	ImageView imageView;

	public AdDialog(Context context, int theme, AdButtonController controller) {
		super(context, theme);
		owner = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(owner.adinfo.title);
		imageView = new ImageView(getContext());
		imageView.setOnClickListener(this);
		setContentView(imageView);
		// The image view must exist before the task starts, because the task sets its bitmap once
		// the download ends; if the download gives null, the view stays empty.
		new Thread(new AdDialogImageTask(this)).start();
	}

	@Override
	public void onClick(View v) {
		owner.openAdTarget();
		// Dismissing calls any dismiss listener, which is how DialogParentActivity finishes
		// itself.
		dismiss();
	}
}
