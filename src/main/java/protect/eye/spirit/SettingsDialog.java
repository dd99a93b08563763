/*
 * Settings dialog with the auto and boot checkboxes, a share button and an ad banner.
 * ConfigActivity builds it once and reuses it, so onCreate and setupContent run on its first show.
 * The checkbox listeners write through activity.prefs, which setupContent points at "user_info"
 * first.
 */
package protect.eye.spirit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import protect.eye.spirit1.R;

class SettingsDialog extends Dialog {

	com.mineto.adwindow.AdButtonController adBanner;
	final ConfigActivity activity;
	
	public SettingsDialog(ConfigActivity s, Context context, int theme) {
		super(context, theme);
		activity = s;
	}

	private void setupContent() {
		// The listeners attached below depend on this field being set.
		activity.prefs = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);;
		CheckBox box = (CheckBox)findViewById(R.id.auto_box);
		// The box is checked only when "isAuto" is stored as true; a missing key leaves it
		// unchecked.
		if (activity.prefs.contains("isAuto") && activity.prefs.getBoolean("isAuto", false)) {
			box.setChecked(true);
		} else {
			box.setChecked(false);
		}
		// The listener is attached after setChecked, so restoring the state neither writes prefs
		// nor starts the service.
		box.setOnCheckedChangeListener(new AutoCheckListener(this));

		CheckBox box1 = (CheckBox)findViewById(R.id.auto_start);
		// A missing "bootAuto" counts as true, so the box starts checked.
		boolean flag = activity.prefs.getBoolean("bootAuto", true);
		if (flag) {
			box1.setChecked(true);
		} else {

			box1.setChecked(false);
		}
		box1.setOnCheckedChangeListener(new BootCheckListener(this)); 

		Button share = (Button)findViewById(R.id.buttonShare);
		share.setOnClickListener(new ShareClickListener(this));
		adBanner = new com.mineto.adwindow.AdButtonController("ad_config", R.id.btnAdConfig, com.mineto.adwindow.DisplayMode.DONT_SHOW_AFTER_COMPLETED, findViewById(R.id.rl_config), activity, R.drawable.ic_launcher);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// adBanner is built in setupContent from onCreate; this call needs it to exist already.
		adBanner.updateVisibility();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_setting);
		setupContent();
		
	}
}
