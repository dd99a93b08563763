package com.capricorn;

/**
 * Stand-in for the expanding menu library's listener: called after the menu opens or closes.
 */
public interface g {
	void a();
}
