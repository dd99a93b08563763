// Stand-in for the expanding menu library's listener.
package com.capricorn;

/**
 * Called after the menu opens or closes.
 */
public interface RayListener {
	void onToggle();
}
