/*
 * Singleton that decides whether to place a floating ad view into a given container, and builds
 * that view. freshAdWindow chains gates in order: ad enabled, region allowed, timestamp stale,
 * show interval elapsed, AdTracker not blocking, network up and handler present. It then stamps
 * the show time, clears the previous container and adds the view from createAdWindow. The last
 * show time is shared through the static UpdateWindowService.lastAdTime and the "Ad_Time"
 * preference, which AdWindowTouchListener also resets. createAdWindow rebuilds the AdView only
 * when none exists or the config string changed, and loads its image on a background thread.
 */
package com.mineto.adwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdWindowManager {
	     
	/**
	 * The first Context passed to getInstance is kept, and contexts passed in later calls are
	 * ignored.
	 */
	private static AdWindowManager instance = null;
	public AdView adView;
	public WindowManager.LayoutParams layoutParams;
	public Bitmap bitmap;
	public Handler handler;
	private ViewGroup container;
	Context context;
	String lastConfig="";
	
	private AdWindowManager(Context context) {
		this.context=context;
		initHandler();
	}

	/**
	 * Returns null when the URL, the connection or the decoding fails. The connection is
	 * disconnected in every case.
	 */
	public static Bitmap downloadBitmap(String url){
		Bitmap bitmap = null;
		URL aURL;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			aURL = new URL(url);
			Log.d("getHttpBitmap", "getHttpBitmap url "+url);
			conn = (HttpURLConnection) aURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (is != null) is.close();
			} catch (Exception closing) {
			}
		} finally {
			if (conn != null) conn.disconnect();
		}
		return bitmap;
	}

	public static AdWindowManager getInstance(Context context) {
		if (null == instance)
			instance = new AdWindowManager(context);
		return instance;
	}
	
	/**
	 * Uses a substring test: with allowed "CN,TW" and country "TW" it returns true. An empty
	 * country always fails.
	 */
	private boolean isCountryAllowed(String allowed_counties){
		String name="CN";
		try {
          name = context.getResources().getConfiguration().locale
					.getCountry();
		} catch (Exception e) {
		}
		String myaddress;
		String provider = null;
  		if (provider != null && provider.length() != 0)
  			myaddress = name + provider;
  		else myaddress = name + "_unknown";
		Log.d("FloatWindowService", "myaddress "+myaddress);
		return name.length() > 0 && allowed_counties.contains(name);
	}
	
	/**
	 * Shows only when the stored "adid" does not exceed the current config id and the interval has
	 * passed. The first call seeds "Ad_Time" with the current time, so the first show waits a full
	 * interval. A successful check stores the current ad id.
	 */
	private boolean shouldShowAd()
	{
		boolean show=false;
		SharedPreferences prefs=context.getSharedPreferences("user_info", 
				Context.MODE_PRIVATE);
		int ad_id=AdConfig.getAdId(context);
		Log.d("FloatWindowService", "checkShouldShowAd"+ad_id);
		if(prefs.getInt("adid", 0)<=ad_id)
		{
			
			Log.d("FloatWindowService", "checkShouldShowAd111");
			if(!prefs.contains("Ad_Time"))
			{
				prefs.edit().putLong("Ad_Time", System.currentTimeMillis()).commit();
				Log.d("FloatWindowService", "checkShouldShowAd222");
			}
			long adtime=this.getAdTime();
			// interval is configured in minutes
			float show_interv=AdConfig.showInterval*60000.0F;
			if(System.currentTimeMillis()-adtime>show_interv)
			{
				Log.d("FloatWindowService", "checkShouldShowAd333");
				show=true;
				prefs.edit().putInt("adid", ad_id).commit();
			}			
		}
		Log.d("FloatWindowService", "checkShouldShowAd666");
		return show;
	}
	
	private boolean isRegionAllowed(){
		boolean allowed=false;
		String allowed_regions=AdConfig.getAllowedRegions(context);
		// The value "all" skips the country check.
		if(allowed_regions.equals("all"))return true;
		allowed=isCountryAllowed(allowed_regions);
		return allowed;
	}
	
	/**
	 * Returns true when no "timestamp" is stored or the stored one is earlier than the online
	 * threshold. For example, 1000 against 2000 shows the ad, while 2000 against 2000 does not.
	 */
	private boolean isTimestampStale(){
		boolean shouldshow=true;
		SharedPreferences prefs=context.getSharedPreferences("user_info", 
				Context.MODE_PRIVATE);
		if(prefs.contains("timestamp"))
		{
			Long mytime=prefs.getLong("timestamp", 0L);
			Long stamp=AdConfig.getOnlineTimeBefore(context);
			Log.d("FloatWindowService", "mytime"+mytime+"online_time_before"+stamp);
			if(mytime>=stamp)shouldshow=false;
		}
		return shouldshow;
	}
	
	private long getAdTime()
	{
		// A negative value means the cache is not loaded yet. It is filled once from preferences,
		// and a missing entry yields 0, so the interval counts as elapsed.
		if(UpdateWindowService.lastAdTime<0)
		{
			SharedPreferences prefs=context.getSharedPreferences(
					"user_info",Context.MODE_PRIVATE);
			UpdateWindowService.lastAdTime=prefs.getLong("Ad_Time", 0);
		}
		return UpdateWindowService.lastAdTime;
	}
	
	public void initHandler(){
		handler=new AdWindowHandler(this);
	}
	
	/**
	 * shouldShowAd writes preferences, so it runs only after the read-only config gates have
	 * passed.
	 */
	public void freshAdWindow(ViewGroup c) {
		if (!AdConfig.isAdEnabled(this.context)
				|| !isRegionAllowed()
				|| !isTimestampStale())
			return;
		if (!shouldShowAd())
			return;
		if (AdTracker.isAdBlocked())return;
		if (!isNetworkConnected())
			return;
		Log.d("service freshAdWindow()", "freshAdWindow");
		if (handler == null)
			{
			Log.e("MyWindowManager", "freshAdWindow() may be the service is being a ghost");
			return;
			}			
		// The time is stamped in memory and in preferences before the view is added, so the next
		// call waits another interval.
		UpdateWindowService.lastAdTime = System.currentTimeMillis();
		context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE)
				.edit()
				.putLong("Ad_Time",
						     UpdateWindowService.lastAdTime)
				.commit();		
		// Clears every child of the previously used container, not only the ad view.
		removeAdWindow();
		c.addView(this.createAdWindow(context));
		this.container=c;
		MobclickAgent.onEvent(context,"eventid_AD_Win");
	}//end of freshAdWindow()
	
	public AdView createAdWindow(Context activityContext){
		MobclickAgent.updateOnlineConfig(activityContext);
		String str=AdConfig.getAdConfig(activityContext);
		// lastConfig is updated even when no rebuild happens, so a changed config triggers a
		// rebuild only on the first call that sees the change.
		boolean needUpdate=!lastConfig.equals(str);
		lastConfig=str;
		Log.d("createAdWindow", "createAdWindow "+lastConfig);
		if ((adView == null || needUpdate)
				&& handler != null && lastConfig.length() > 0) {
			Log.d("windowView adWindow", "adWindow null ");
			adView = new AdView(activityContext, R.layout.float_window_ad);
			// The layout params are created once and reused for every rebuilt view. The flags make
			// the overlay non-focusable and let touches outside it pass to the windows behind.
			if (layoutParams == null) {
				Log.d("windowView adWindowParams", "adWindowParams null ");
				layoutParams = new WindowManager.LayoutParams();
				layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				layoutParams.format = PixelFormat.RGBA_8888;
				layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				layoutParams.gravity = Gravity.TOP;
				layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; }
			adView.setParams(layoutParams);
			int posX = AdConfig.getAdX(context);
			int posY = AdConfig.getAdY(context);
			// A saved position is applied only when both coordinates are nonzero. A 0 on either
			// axis keeps the default placement.
			if(posX!=0&&posY!=0)
				adView.setPosition(posX, posY);
			new Thread(new AdWindowImageLoader(this)).start();			 																			
			Log.d("windowView localWindowManager addView ", "localWindowManager addView ");
			adView.setOnTouchListener(new AdWindowTouchListener(this, activityContext));
		}
		return adView;
	}
	
	public void removeAdWindow(){
		if(container!=null)
		 container.removeAllViews();
	}
	
	/**
	 * Performs the same connectivity test as AdButtonController but without prompting the user.
	 */
	public boolean isNetworkConnected() {    
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) 
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null  
		&& activeNetInfo.isConnected()) {
			Log.d("service getNetworkState", "getNetworkState true");
			return true;        
		} 
		Log.d("service getNetworkState", "getNetworkState false");
		return false;    
	}
}// end of class
