// Stand-in for a third-party expanding menu view, which no registry serves.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A tap on the main icon shows or hides the items and then calls the listener; a tap on an item
 * runs its own click listener and closes the menu.
 */
public class RayMenu extends LinearLayout implements View.OnClickListener {

	private final ImageView mainIcon;
	private final LinearLayout items;
	private boolean expanded = false;
	private RayListener listener;

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainIcon = new ImageView(context);
		mainIcon.setOnClickListener(this);
		addView(mainIcon);
		items = new LinearLayout(context);
		items.setVisibility(View.GONE);
		addView(items);
	}

	public void setMainIcon(int res) {
		mainIcon.setImageResource(res);
	}

	public void setRayListener(RayListener l) {
		listener = l;
	}

	/**
	 * Adds an item at the given position of the item row.
	 */
	public void addItem(int index, View item, View.OnClickListener l) {
		item.setOnClickListener(new ItemClick(l));
		items.addView(item, index);
	}

	/**
	 * Whether the items are shown.
	 */
	public boolean isExpanded() {
		return expanded;
	}

	private void setExpanded(boolean open) {
		expanded = open;
		items.setVisibility(open ? View.VISIBLE : View.GONE);
		if (listener != null) {
			listener.onToggle();
		}
	}

	@Override
	public void onClick(View v) {
		setExpanded(!expanded);
	}

	private class ItemClick implements View.OnClickListener {
		private final View.OnClickListener itemListener;

		ItemClick(View.OnClickListener l) {
			itemListener = l;
		}

		@Override
		public void onClick(View v) {
			itemListener.onClick(v);
			setExpanded(false);
		}
	}
}
