/*
 * Drives one ad button on a card. It reads a semicolon-separated ad config from MobclickAgent
 * online parameters, keyed by the ad key plus the locale country, and sets the button text from
 * it. It also restores the per-ad shown, clicked and completed flags from comma-delimited id lists
 * in the "user_info" preferences. A click reaches handleClick, which checks the network, records
 * the click, and then either shows an AdDialog when the ad has an image or calls openAdTarget
 * directly. openAdTarget records completion and opens a market URI, starts
 * NotificationDownloadService or opens a link. The button starts GONE and only appears once a
 * caller runs updateVisibility, which applies the DisplayMode to those flags.
 */
package com.mineto.adwindow;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mineto.activity.DialogParentActivity;
import com.notification.progress.NotificationDownloadService;
import com.umeng.analytics.MobclickAgent;

public class AdButtonController{
	
	/**
	 * Each flag is true when adinfo.id is already in the matching persisted list, and it is set
	 * again in memory when this instance records the event.
	 */
	boolean shown=false;
	boolean clicked=false;
	boolean completed=false;
	/**
	 * Lists are stored as ",id1,id2," so a test for ","+id+"," matches whole ids only. For
	 * example, ",13," does not match id 3.
	 */
	String shownAdIds=""; 
	String clickedAdIds="";
	String completedAdIds="";
	DisplayMode displayMode=DisplayMode.ALWAYS_SHOW;
	Context context;
	private AdDialog dialog;
	public AdInfo adinfo;
	String adKey;
	private boolean hasImage=false;
	SharedPreferences prefs;
	int iconRes=R.drawable.new_icon;
	Button button;
	
	public AdButtonController(String ad_key,int btn_id,
			DisplayMode displayMode,
			View card,
			Context c,int icon){
		this.context=c;
		this.adKey=ad_key;
		this.iconRes=icon;
		// The button is hidden until updateVisibility runs, and updateVisibility does nothing
		// while adinfo is null, so an unconfigured ad never appears.
		button=(Button)card.findViewById(btn_id);  
		button.setVisibility(View.GONE);
		button.setOnClickListener(new AdButtonClickListener(this));			
		prefs=context.getSharedPreferences("user_info", 
				Context.MODE_PRIVATE);		
		this.displayMode=displayMode;
		loadAdConfig();
	}//end of constructor

	/**
	 * Example: with ad key "btn" on a device whose locale country is US, the key becomes "btn_US".
	 * If the country lookup throws, the suffix stays "CN".
	 */
	private void loadAdConfig() {
		String key_postfix="CN";
		try{
			key_postfix =context.getResources().getConfiguration().locale.getCountry();
		}catch(Exception everything)
		{}
		// The suffixed key is kept in adKey, and openAdTarget later reuses it as the analytics
		// event id.
		this.adKey+="_"+key_postfix;
		String myconfig=MobclickAgent.getConfigParams(context, adKey);
		// The config is rejected when it is missing, has at most one character, or has "0" as its
		// first field.
		if (myconfig == null || myconfig.length() <= 1
				|| myconfig.startsWith("0;"))
			return;
		String[] strarray = myconfig.split(";");
		// At least seven fields are required. Any fields beyond the seventh are ignored.
		if(strarray.length < 7)
			return;
		adinfo=new AdInfo(strarray[0], strarray[1], 
				strarray[2], strarray[3], 
				strarray[4],strarray[5], strarray[6]);
		button.setText(adinfo.title);
		// The literal string "null" counts as no image, just like a real null.
		if(adinfo.imageUrl!=null&&!"null".equals(adinfo.imageUrl))
			hasImage=true;
		else hasImage=false;
		if(prefs!=null)
		{
			// The "," default means the first id appended produces ",id," and keeps the delimiter
			// rule intact.
			shownAdIds=prefs.getString("beenShownAdIds", ",");
			completedAdIds=prefs.getString("completedAdIds", ",");
			clickedAdIds=prefs.getString("beenClickedAdIds", ",");
			if(shownAdIds.contains(","+adinfo.id+","))
				shown=true;
			if(completedAdIds.contains(","+adinfo.id+","))
				completed=true;
			if(clickedAdIds.contains(","+adinfo.id+","))
				clicked=true;			
		}
	}//end of loadAdConfig()
	
	/**
	 * A Service cannot show a dialog directly. So this controller is parked in a static field of
	 * DialogParentActivity, and that activity is started in a new task. A launch failure only
	 * shows a toast.
	 */
	private void showAdDialog() {
		if(context instanceof Service)
		{
			DialogParentActivity.adButtonController=this;
			Intent dialog=new Intent(context, DialogParentActivity.class);
			dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				context.startActivity(dialog);
			}catch(Exception e)
			{
				Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
			}			
		}
		else 
		{
			// Outside a Service, a single AdDialog is created lazily and reused on later clicks.
			if(dialog==null)
				dialog = new AdDialog(context, 
						android.R.style.Theme_Holo_Dialog,
						this);
			dialog.show();
		}
	}

	public void setButtonVisibility(int visibility) {
		if(button!=null)
			button.setVisibility(visibility);		
	}
	
	/**
	 * Returns false only when offline, after isNetworkAvailable has shown its prompt. Otherwise it
	 * records the first click per ad and routes to the dialog or the target.
	 */
	protected boolean handleClick(){
		if(!isNetworkAvailable())
			return false;
		if (adinfo != null && !clicked) {
			clicked = true;
			if (prefs != null) {
				prefs.edit()
						.putString("beenClickedAdIds",
								clickedAdIds + adinfo.id + ",").commit();
			}
			// Runs right after the flag changes so that DONT_SHOW_AFTER_CLICKED hides the button
			// at once. In SHOW_ONCE mode this call also hides the button, because shown is already
			// true by then.
			updateVisibility();
		}
		Log.d("AdTextViewBtn", "click() hasImage"+hasImage);
		if(hasImage)showAdDialog();
		else
		{		
			openAdTarget();
		}
		return true;
	}
	
	public void openAdTarget(){
		if (adinfo != null && !completed) {
			completed = true;
			if (prefs != null) {
				prefs.edit()
						.putString("completedAdIds",
								completedAdIds + adinfo.id + ",").commit();
			}
			updateVisibility();
		}
		if(adinfo.downloadUrl.length()>4)	
		{
			if(adinfo.downloadUrl.contains("market://details"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(adinfo.downloadUrl.trim()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					context.startActivity(intent);
				}catch(Exception e)
				{					
				}
			}
			else 
			{				
				// The download service receives the product name and the trimmed URL, and a toast
				// confirms that the download started.
				Intent a = new Intent(context, NotificationDownloadService.class);
				a.putExtra("id", 10);
				a.putExtra("iconId", android.R.drawable.stat_sys_download_done);
				a.putExtra("appName", adinfo.productName);
				a.putExtra("url", adinfo.downloadUrl.trim());
				context.startService(a);
				Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
			}
		}
		else 
			if(adinfo.linkUrl.length()>4)
		{
			if(adinfo.linkUrl.contains("market://details"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(adinfo.linkUrl.trim()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					context.startActivity(intent);
				}catch(Exception e)
				{					
				}
			}
			else 
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(adinfo.linkUrl.trim()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					context.startActivity(intent);
				}catch(Exception e)
				{					
				}
			}
		}
		// The event is logged on every call, including when neither URL is long enough to open.
		MobclickAgent.onEvent(context, adKey);		
	}

	/**
	 * With SHOW_ONCE, the first call shows the button and persists the id; every later call, even
	 * on the same instance, hides it. The other modes recompute visibility from the flags each
	 * time.
	 */
	public void updateVisibility() {
		if(adinfo!=null)
		switch(displayMode)
		{
		case SHOW_ONCE:
			if(!shown)
			{
				setButtonVisibility(View.VISIBLE);
				shown=true;
				if(prefs!=null)
				{
					prefs.edit()
					.putString("beenShownAdIds", shownAdIds+adinfo.id+",")
					.commit();
				}
			}
			else
			setButtonVisibility(View.GONE);
			break;
		case DONT_SHOW_AFTER_CLICKED:
			if(!clicked)
			setButtonVisibility(View.VISIBLE);
			else setButtonVisibility(View.GONE);
			break;
		case DONT_SHOW_AFTER_COMPLETED:
			if(!completed)
			{
				setButtonVisibility(View.VISIBLE);
			}
			else {
				setButtonVisibility(View.GONE);
			}
			break;		
		case ALWAYS_SHOW:
			setButtonVisibility(View.VISIBLE);
			break;
		}
	}
	
    /**
     * When offline, a Service context gets a toast and any other context gets an AlertDialog whose
     * button runs NetworkSettingsClickListener. Both paths return false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null  
                             && activeNetInfo.isConnected()) 
            return true;
        if(context instanceof Service)
        	Toast.makeText(context, R.string.net_text, Toast.LENGTH_SHORT).show();
        else 
        {
        	 	AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.warm_tip));
                builder.setMessage(context.getText(R.string.net_text));
                builder.setPositiveButton(context.getResources().getString(R.string.go2set),
                		new NetworkSettingsClickListener(this));
                builder.create().show();	
		}
        return false;
    }	
}
