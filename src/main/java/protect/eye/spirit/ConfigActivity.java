/*
 * Runs the filter settings screen: a seek bar for strength, a ray menu for colour, and buttons for
 * close and settings. Each change goes through applyFilter, which recolours the shared filter
 * window and saves the value. The screen turns the window on or off by sending the
 * "triggle.protect1" broadcast. Its own ProtectReceiver hears that broadcast and, through handler,
 * closes the screen if the window ends up hidden. Popup and exit ads are gated by random coin
 * flips and by the popupShowing and waitingFocus flags.
 */
package protect.eye.spirit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.capricorn.RayMenu;
import com.mineto.adwindow.AdButtonController;
import com.mineto.adwindow.DisplayMode;
import com.mineto.adwindow.PopupAd;

import java.util.Random;

import protect.eye.spirit.service.FloatWindowManager;
import protect.eye.spirit.service.FloatWindowService;
import protect.eye.spirit.service.ShareText;
import protect.eye.spirit1.R;

public class ConfigActivity extends ShareActivity {
	/**
	 * Created during construction, on the thread that builds the activity. It runs the delayed
	 * DelayedToggleTask and FinishCheckTask runnables, and any message it handles turns protection
	 * off.
	 */
	Handler handler = new ConfigHandler(this);

	private BroadcastReceiver protectReceiver;
	RayMenu rayMenu;
	SeekBar seekBar;
	Button closeButton;
	TextView indicatorText;
	boolean lightTouched = false;
	Button moreButton;
	/**
	 * Five icons. The position of an icon in this array is the colour index saved through
	 * FloatWindowManager and read back as filterColor.
	 */
	private static final int[] menuIcons = new int[] {
			R.drawable.nature, 
			R.drawable.yellow, 
			R.drawable.brown, 
			R.drawable.pink, 
			R.drawable.black 
	};

	private com.mineto.adwindow.AdButtonController lightAd;
	SharedPreferences prefs;
	private PopupAd popupAd;
	private PopupAd exitAd;
	/**
	 * Upper limit of the seek bar; applyFilter rejects anything above the same 80.
	 */
	private final int maxFilter = 80;
	/**
	 * Used when "filtercount" has never been saved.
	 */
	private final int defaultFilter = 45;
	/**
	 * Set in onResume and cleared on the next focus change, so the popup ad is tried only once per
	 * resume.
	 */
	private boolean waitingFocus;
	boolean firstLaunch = true;
	/**
	 * While true, closing skips the exit ad. It is reset on each resume.
	 */
	boolean popupShowing = false;
	private Random random;
	SettingsDialog settingsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		initShareTexts();

		SharedPreferences pref = getSharedPreferences("log", MODE_PRIVATE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered before the service starts, so broadcasts sent from setProtectEnabled can be
		// heard; onDestroy unregisters it.
		protectReceiver = new ProtectReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("triggle.protect1");
		registerReceiver(protectReceiver, filter);
		setContentView(R.layout.activity_config);
		FloatWindowService.startFloatService(this);
		// setupViews calls applyFilter, and through it saveFilter, which assigns prefs; the
		// assignment on the next line then sets the same "user_info" file again.
		setupViews();
		prefs = getApplicationContext().getSharedPreferences(ShareActivity.PREF_USER_INFO, Context.MODE_PRIVATE);;

		setupMoreButton();

		firstLaunch = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (protectReceiver != null) {
			unregisterReceiver(protectReceiver);
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		Log.d("ConfigActivity", "onResume");
		popupShowing = false;
		// waitingFocus must be set before focus returns, so that onWindowFocusChanged can show the
		// popup.
		waitingFocus = true;
		lightAd.updateVisibility();
		// An "open" extra decides the state outright; without it the state comes from the window,
		// the service and the saved "state" flag.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("open")) {
			Log.d("ConfigActivity", "intent.getExtras().containsKey(" + getIntent().getBooleanExtra("open", true));
			setProtectEnabled(getIntent().getBooleanExtra("open", true));
		} else {
			if (!FloatWindowManager.isWindowShown()) {
				// The service is running but the window is not shown, so the window is turned on
				// at once.
				if (FloatWindowService.running) {
					setProtectEnabled(true);
				} else {
					boolean state = getSharedPreferences("user_info", MODE_PRIVATE).getBoolean("state", false);
					// The service is not running and "state" is false or missing, so after a
					// one-second delay DelayedToggleTask asks to enable the window.
					if (state == false) {
						handler.postDelayed(new DelayedToggleTask(this), 1000);
					}
				}
			}
		}
		super.onResume();
	}

	// Toggles the filter window via broadcast only when its state differs from the requested one.
	void setProtectEnabled(boolean isOpen) {
		if (isOpen && !FloatWindowManager.isWindowShown()) {
			sendBroadcast(new Intent("triggle.protect1"));
		} else if (!isOpen && FloatWindowManager.isWindowShown()) {
			sendBroadcast(new Intent("triggle.protect1"));
			finish();
		}
	}

	@Override
	protected Intent getFirstStartIntent() {
		return null;
	}

	@Override
	protected int getAdContainerId() {
		return R.id.adContainer;
	}

	@Override
	protected Intent getMiuiIntent() {
		return new Intent(this, XiaoMiActivity.class);
	}

	@Override
	protected int getIconRes() {
		return R.drawable.ic_launcher;
	}

	/**
	 * Also keeps autoCountLaunch on, so ShareActivity.onResume counts every resume of this screen.
	 */
	private void initShareTexts() {
		autoCountLaunch = true;
		ShareText.shareTextTw = "\u3010\u5206\u4eab\u3011\u624b\u6a5f\u85cd\u5149\u6709\u5bb3\u773c\u775b\uff0capp\u5e6b\u4f60\u8b77\u773c  https://play.google.com/store/apps/details?id=protect.eye.spirit";
		ShareText.shareTextCn = "\u3010\u5206\u4eab\u3011\u624b\u673a\u84dd\u5149\u6709\u5bb3\u773c\u775b\uff0capp\u5e2e\u4f60\u62a4\u773c  http://www.wandoujia.com/apps/protect.eye.spirit";
	}

	private int loadFilter() {
		SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		// If the key is missing the result is defaultFilter, e.g. 45 on a fresh install.
		if (prefs.contains("filtercount")) {
			int filter = prefs.getInt("filtercount", defaultFilter);
			return filter;
		}
		return defaultFilter;
	}

	private void saveFilter(int filter) {
		Log.d("ConfigActivity", "save " + filter);
		// Points prefs at "user_info", the same file as PREF_USER_INFO, before each write.
		prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		prefs.edit().putInt("filtercount", filter).commit();
	}

	private void setupViews() {
		seekBar = (SeekBar)findViewById(R.id.seekBar1); // make seekbar object 
		seekBar.setMax(maxFilter);
		// The listener is attached before setProgress, so restoring a different saved value also
		// runs applyFilter.
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this)); // set seekbar listener.

		int filter = loadFilter();
		seekBar.setProgress(filter);
		closeButton = (Button)findViewById(R.id.buttonCLose);
		closeButton.setOnClickListener(new CloseClickListener(this));

		indicatorText = (TextView)findViewById(R.id.textViewIndicator);
		indicatorText.setVisibility(View.INVISIBLE);
		applyFilter(filter);

		rayMenu = (RayMenu) findViewById(R.id.ray_menu);
		// Shows the icon at the saved colour index, e.g. index 2 shows the third icon.
		rayMenu.setMainIcon(menuIcons[FloatWindowManager.filterColor]);
		final int itemCount = menuIcons.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(menuIcons[i]);
			final int icon = menuIcons[i];
			// Each item gets its own position as its colour index.
			rayMenu.addItem(i, item, new RayItemClickListener(this, icon, i));
		}
		rayMenu.setRayListener(new RayMenuListener(this));


		View light = findViewById(R.id.lightlayout);
		// This listener consumes every touch on the panel, so only touches outside it reach
		// onTouchEvent and close the screen.
		light.setOnTouchListener(new LightTouchListener(this));

		lightAd = new AdButtonController("ad_main", R.id.btnAdMain, DisplayMode.SHOW_ONCE, findViewById(R.id.lightlayout), this, R.drawable.ic_launcher);

		// The popup ad is only offered on a fresh launch, and then only half of the time.
		if (firstLaunch) {
			if (shouldShowPopupAd()) {
				popupAd = new ConfigPopupAd(this, "ad_popup", DisplayMode.SHOW_ONCE, findViewById(R.id.layoutConfig), this, R.drawable.ic_launcher, 4000);
			}
		}
		// The panel stays hidden while a popup can be shown; ConfigPopupAd makes it visible again
		// when it is dismissed.
		if (popupAd != null && popupAd.canShowAd()) {
			findViewById(R.id.layoutConfig).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.layoutConfig).setVisibility(View.VISIBLE);
		}
	}

	private void setupMoreButton() {
		moreButton = (Button)findViewById(R.id.buttonMore);
		moreButton.setOnClickListener(new MoreButtonListener(this));
	}

	final void showSettingsDialog() {
		if (settingsDialog == null)
			settingsDialog = new SettingsDialog(this, this,R.style.setting_dialog);
		settingsDialog.show();
	}

	final void showExitAd() {
		// Built on first use and reused after that.
		if (exitAd == null) {
			exitAd = new ExitAd(this, "ad_bye", DisplayMode.SHOW_ONCE, findViewById(R.id.layoutConfig), this, R.drawable.ic_launcher, 4000);
		}
		// When the ad cannot be shown the screen simply closes, so a close request is never lost.
		if (exitAd.canShowAd()) {
			exitAd.showIfAllowed();
		} else {
			finish();
		}
	}

	// A touch outside the panel closes the screen, sometimes through the exit ad.
	@Override
	public boolean onTouchEvent(MotionEvent eve) {
		if (eve.getAction() == MotionEvent.ACTION_DOWN) {
			if (skipExitAd || popupShowing || !shouldShowPopupAd()) {
				finish();
			} else {
				showExitAd();
			}
		}

		return super.onTouchEvent(eve);
	}

	void applyFilter(int progress) {
		// Valid values run from 0 to 80, matching maxFilter.
		if (progress < 0 || progress > 80) {
			return;
		}
		float s = 230.0f;
		float alpha = (progress * s) / 100.0f;

		if (FloatWindowManager.smallWindow != null) {
			// The filter window may not exist yet; in that case only the label and the saved value
			// change.
			FloatWindowManager.smallWindow.setBackgroundColor(FloatWindowManager.getFilterColor(progress, FloatWindowManager.filterColor));
		} 

		if (indicatorText != null) {
			// For example, progress 45 shows "45%" while the user drags.
			indicatorText.setText(progress + "%");
		}

		// Saved on every change, including colour changes that reapply the current progress.
		saveFilter(progress);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The popup is shown only on the first focus gain after a resume, and only if setupViews
		// built it.
		if (waitingFocus && hasFocus) {
			if (popupAd != null && popupAd.canShowAd()) {
				popupShowing = true;
				popupAd.showIfAllowed();
			}
		}
		waitingFocus = false;
		// After the first focus change the popup ad is never offered again in this instance.
		firstLaunch = false;
	}
	/**
	 * The Random is created on first use; each call is an independent 50% coin flip, so repeated
	 * calls may disagree.
	 */
	final boolean shouldShowPopupAd() {
		if (random == null) {
			random = new Random();
		}
		return random.nextBoolean();
	}
}
