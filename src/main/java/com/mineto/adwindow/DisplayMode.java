/*
 * Visibility policies for ad buttons and popups, checked against the persisted shown, clicked and
 * completed flags.
 */
package com.mineto.adwindow;

public enum DisplayMode{SHOW_ONCE,DONT_SHOW_AFTER_CLICKED,DONT_SHOW_AFTER_COMPLETED,ALWAYS_SHOW}
