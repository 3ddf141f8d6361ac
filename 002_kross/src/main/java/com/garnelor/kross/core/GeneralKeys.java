/*
 * Holds the keys for general window and style settings, each prefixed "layout.general.", so
 * LIST_STYLE reads "layout.general.listStyle".
 */
package com.garnelor.kross.core;

/**
 * various application settings
 * 
 */
public final class GeneralKeys {
	private static String PREFIX = "general.";

	/**
	 * The default settings give the window 1020 by 680 with a minimum of 600 by 400, a scroll
	 * speed of 120, no project bar and an application menu.
	 */
	public static String SHOW_PROJECT_BAR       	= LayoutKeys.PREFIX + GeneralKeys.PREFIX + "showProjectBar";
	public static String SHOW_APPLICATION_MENU      = LayoutKeys.PREFIX + GeneralKeys.PREFIX + "showApplicationMenu";
	public static String APPLICATION_WIDTH          = LayoutKeys.PREFIX + GeneralKeys.PREFIX + "applicationWidth";
	public static String APPLICATION_HEIGHT         = LayoutKeys.PREFIX + GeneralKeys.PREFIX + "applicationHeight";
	public static String APPLICATION_MIN_WIDTH      = LayoutKeys.PREFIX + GeneralKeys.PREFIX + "applicationMinWidth";
	public static String APPLICATION_MIN_HEIGHT     = LayoutKeys.PREFIX + GeneralKeys.PREFIX + "applicationMinHeight";
	public static String VERTICAL_SCROLL_SPEED      = LayoutKeys.PREFIX + GeneralKeys.PREFIX + "verticalScrollSpeed";
	/**
	 * Of these keys, only the list and toolbar styles are written to and read back from the
	 * configuration file; their defaults are "icon" and "large".
	 */
	public static String LIST_STYLE					= LayoutKeys.PREFIX + GeneralKeys.PREFIX + "listStyle";
	public static String TOOLBAR_STYLE				= LayoutKeys.PREFIX + GeneralKeys.PREFIX + "toolbarStyle";
	
}
