/*
 * Full-screen popup ad built from the same semicolon config as the button controller, keyed by the
 * ad key plus the locale country. When the image is not yet cached, a PopupImageTask downloads it
 * on a background thread and stores it as PNG bytes in ImageDatabase under the product name.
 * hasCachedImage is set only at construction, so a newly downloaded image is used only by a
 * PopupAd constructed later. showIfAllowed applies the DisplayMode and a network check, and
 * showPopup shows the window centred on the anchor, optionally scheduling PopupDismissHandler. A
 * tap reaches onAdClick through PopupClickListener.
 */
package com.mineto.adwindow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mineto.database.ImageDatabase;
import com.mineto.database.ImageRecord;
import com.notification.progress.NotificationDownloadService;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PopupAd {
	
	PopupWindow popupWindow;
	boolean shown=false;
	boolean clicked=false;
	boolean completed=false;
	String shownAdIds=""; 
	String clickedAdIds="";
	String completedAdIds="";
	DisplayMode displayMode=DisplayMode.ALWAYS_SHOW;
	Context context;
	/**
	 * Static and shared by all instances. While a download runs, any newly constructed PopupAd
	 * skips loading its config, so its adInfo stays null.
	 */
	static boolean downloading=false;
	public AdInfo adInfo;
	String adKey;
	private boolean hasCachedImage=false;
	SharedPreferences prefs;
	int iconRes=R.drawable.new_icon;
	View anchorView;
	ImageDatabase imageDb;
	Handler dismissHandler;
	/**
	 * Delay in milliseconds before auto-dismiss. A value of 0 or less disables auto-dismiss.
	 */
	int dismissDelay=-1;
	
	public PopupAd(String ad_key,
			DisplayMode displayMode,
			View anchor,
			Context c,int iconid,int dismiss_delay){
		this.dismissDelay=dismiss_delay;
		this.context=c;
		this.adKey=ad_key;
		this.iconRes=iconid;
		prefs=context.getSharedPreferences("user_info", 
				Context.MODE_PRIVATE);		
		this.displayMode=displayMode;
		anchorView=anchor;
		loadAdConfig();
	}//end of constructor
	
	/**
	 * Runs on the PopupImageTask thread and relies on imageDb and adInfo being set by loadAdConfig
	 * first. The image is decoded and re-encoded as PNG, where the quality value has no effect.
	 * Any exception, including an undecodable image, is caught and printed, and nothing is stored.
	 */
	final void saveImage(String url)
    {	    	
        HttpURLConnection conn = null;
        InputStream is = null;
        try  
        {  
        	  URL aURL = new URL(url);
              conn = 
            	  (HttpURLConnection) aURL.openConnection();
              conn.setDoInput(true);
              conn.connect();
              is = conn.getInputStream();
            Bitmap  mbitmap = BitmapFactory.decodeStream(is);
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            mbitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
            byte[] imageInByte = blob.toByteArray();
        if(imageInByte!=null)
        	{
        	Log.d("saveImage", "saveImage url "+url+"imageInByte.length"+imageInByte.length);
        	imageDb.addImage(new ImageRecord(adInfo.productName, imageInByte));
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	try {
        		if (is != null) is.close();
        	} catch (Exception closing) {
        	}
        	if (conn != null) conn.disconnect();
        }  
    }

	private void loadAdConfig() {
		String key_postfix="CN";
		try{
			key_postfix =context.getResources().getConfiguration().locale.getCountry();
		}catch(Exception everything)
		{}
		this.adKey+="_"+key_postfix;
		String myconfig=MobclickAgent.getConfigParams(context, adKey);
		Log.d("Popwin", "isDownloading"+downloading);
		if (myconfig == null || myconfig.length() <= 1
				|| myconfig.startsWith("0;")||downloading)
			return;
		String[] strarray = myconfig.split(";");
		if(strarray.length < 7)
			return;
		adInfo=new AdInfo(strarray[0], strarray[1], 
				strarray[2], strarray[3], 
				strarray[4],strarray[5], strarray[6]);
		if(prefs!=null)
		{
			shownAdIds=prefs.getString("beenShownAdIds", ",");
			completedAdIds=prefs.getString("completedAdIds", ",");
			clickedAdIds=prefs.getString("beenClickedAdIds", ",");
			if(shownAdIds.contains(","+adInfo.id+","))
				shown=true;
			if(clickedAdIds.contains(","+adInfo.id+","))
				clicked=true;
			if(completedAdIds.contains(","+adInfo.id+","))
				completed=true;
			imageDb=new ImageDatabase(context);
			// Images are cached by product name, so ads with the same productName share one image.
			if(imageDb.isExisted(adInfo.productName))
			{
				Log.d("Popwin", "dataBaseHandler.isExisted(adinfo.productName) true");
				hasCachedImage=true;
			}else
				if(adInfo.imageUrl!=null&&!"null".equals(adInfo.imageUrl))
			new Thread(new PopupImageTask(PopupAd.this)).start();
		}
	}
	
	/**
	 * The window is built on the first call and reused afterwards, with the cached bytes decoded
	 * as a full-screen background. Any exception thrown here is caught by showIfAllowed.
	 */
	private void showPopup() {
		if (popupWindow == null) {
			LinearLayout view = new LinearLayout(context);
			if (imageDb == null)
				imageDb = new ImageDatabase(context);
			byte[] downloadImage = imageDb.getImage(adInfo.productName)
					.getImageBytes();
			Bitmap mbitmap = BitmapFactory
					.decodeStream(new ByteArrayInputStream(
							downloadImage));

			view.setBackgroundDrawable(new BitmapDrawable(mbitmap));
			// The value 1 is LinearLayout.VERTICAL.
			view.setOrientation(1);
			view.setOnClickListener(new PopupClickListener(PopupAd.this));
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, true);
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		}
		Log.d("Popwin", "showPopup()");
		popupWindow.showAtLocation(anchorView, Gravity.CENTER,
				0, 0); 
		
		// Each show queues a delayed what=0 message, which dismissPopup removes.
		if(dismissDelay>0){
			if(dismissHandler==null)
				dismissHandler=new PopupDismissHandler(this);
			dismissHandler.sendEmptyMessageDelayed(0, dismissDelay);			
		}							
	}
	
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager 
        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager
        			.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) 
            return true;
        return false;
    }	
    
	/**
	 * Unlike the button, one tap marks both clicked and completed, with no network check, and the
	 * popup is not dismissed. Target routing matches AdButtonController.openAdTarget: downloadUrl
	 * first, then linkUrl.
	 */
	public void onAdClick(){
		if (adInfo != null && !clicked) {
			clicked = true;
			prefs.edit().putString("beenClickedAdIds", clickedAdIds+adInfo.id+",").commit();
		}
		if (adInfo != null && !completed) {
			completed = true;
			if (prefs != null) {
				prefs.edit().putString("completedAdIds", completedAdIds+adInfo.id+",").commit();
			}
		}
		if(adInfo.downloadUrl.length()>4)	
		{
			if(adInfo.downloadUrl.contains("market://details"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(adInfo.downloadUrl.trim()));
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
				Intent a = new Intent(context, NotificationDownloadService.class);
				a.putExtra("id", 10);
				a.putExtra("iconId", android.R.drawable.stat_sys_download_done);
				a.putExtra("appName", adInfo.productName);
				a.putExtra("url", adInfo.downloadUrl.trim());
				context.startService(a);
				Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
			}
		}
		else 
			if(adInfo.linkUrl.length()>4)
		{
			if(adInfo.linkUrl.contains("market://details"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(adInfo.linkUrl.trim()));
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
				intent.setData(Uri.parse(adInfo.linkUrl.trim()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					context.startActivity(intent);
				}catch(Exception e)
				{					
				}
			}
		}
		MobclickAgent.onEvent(context, adKey);		
	}

	/**
	 * Requires both the config and the cached image. When showPopup fails, popupWindow is reset so
	 * the next call rebuilds it, and SHOW_ONCE records the show only after a successful display. A
	 * disallowed or offline state dismisses the popup, except in ALWAYS_SHOW, where going offline
	 * leaves it as is.
	 */
	public void showIfAllowed() {
		if (adInfo == null || !hasCachedImage)
			return;
		switch (displayMode) {
		case SHOW_ONCE:
			if (!shown&&isNetworkConnected()) {
				try {showPopup();
				} catch (Exception e) {					
					popupWindow=null;
					break;
				}
				shown = true;
				if (prefs != null) {
					prefs.edit()
							.putString("beenShownAdIds",
									shownAdIds + adInfo.id + ",").commit();
				}
			} else
				dismissPopup();
			break;
		case DONT_SHOW_AFTER_CLICKED:
			if (!clicked&&isNetworkConnected()) {
				try {showPopup();
				} catch (Exception e) {					
					popupWindow=null;
					break;
				}
			} else
				dismissPopup();
			break;
		case DONT_SHOW_AFTER_COMPLETED:
			if (!completed&&isNetworkConnected()) {
				try {showPopup();
				} catch (Exception e) {					
					popupWindow=null;
					break;
				}
			} else
				dismissPopup();
			break;
		case ALWAYS_SHOW:
			if(isNetworkConnected())
				try {showPopup();
				} catch (Exception e) {					
					popupWindow=null;
				}
			break;
		}
	}
	
	/**
	 * Applies the same policy as showIfAllowed without the network check or any side effects.
	 */
	public boolean canShowAd(){
		boolean canShow=false;
		if(adInfo!=null&&hasCachedImage)
		switch (displayMode) {
		case SHOW_ONCE:
			if (!shown) canShow=true;
			break;
		case DONT_SHOW_AFTER_CLICKED:
			if (!clicked) canShow=true;
			break;
		case DONT_SHOW_AFTER_COMPLETED:
			if (!completed) canShow=true; 
			break;
		case ALWAYS_SHOW:
			canShow=true; 
			break;
		}
		return canShow;
	}
	
	protected void dismissPopup() {
		// Pending auto-dismiss messages are cancelled first so that a stale message cannot fire
		// after a later show.
		if(dismissHandler!=null)
			dismissHandler.removeMessages(0);
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}
}
