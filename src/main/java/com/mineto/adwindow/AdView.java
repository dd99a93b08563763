package com.mineto.adwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The floating ad: the given layout (float_window_ad) inflated into this view; its image is set
 * once downloaded.
 */
public class AdView extends LinearLayout {

	WindowManager.LayoutParams layoutParams;

	private ImageView imageView;

	public AdView(Context context, int layout) {
		super(context);
		LayoutInflater.from(context).inflate(layout, this);
		// The inflated layout must contain an ImageView with the id ad_image, or setIcon fails.
		imageView = (ImageView) findViewById(R.id.ad_image);
	}

	/**
	 * Only stores the params, as FloatWindowView does.
	 */
	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

	/**
	 * setParams must be called first, because layoutParams is null until then. The position goes
	 * to both the window params and the view's own x and y.
	 */
	public void setPosition(int x, int y) {
		layoutParams.x = x;
		layoutParams.y = y;
		setX(x);
		setY(y);
	}

	public void setIcon(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
