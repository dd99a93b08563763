/*
 * Handles touches on the floating ad view. Each MotionEvent it receives, not only a completed tap,
 * logs analytics, resets the shared ad time, opens the AdConfig ad link and records the click with
 * AdTracker. It returns false, so the event is not consumed.
 */
package com.mineto.adwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

class AdWindowTouchListener implements View.OnTouchListener {
    final AdWindowManager owner;
    private final Context context;
    AdWindowTouchListener(AdWindowManager adWindowManager, Context context) {
        owner = adWindowManager;
        this.context=context;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MobclickAgent.onEvent(owner.context, "click_ad_event");
        // Resetting the time in memory and in preferences postpones the next freshAdWindow show by
        // a full interval.
        UpdateWindowService.lastAdTime = System.currentTimeMillis();
    	owner.context.getSharedPreferences(
    			"user_info", Context.MODE_PRIVATE)
         .edit().putLong("Ad_Time", UpdateWindowService.lastAdTime)
         .commit();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(AdConfig.getAdLink(context).trim()));
        context.startActivity(intent);
        AdTracker.recordAdClick(owner.context); 
        MobclickAgent.onEvent(owner.context, "eventid_AD_Win_Enter");
        return false;
    }
}
