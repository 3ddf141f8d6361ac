/*
 * Holds the localization keys under "localization."; when the language changes, the configuration
 * recomputes the separator and formats for the new locale.
 */
package com.garnelor.kross.core;

/**
 * localization keys
 * 
 */
public final class LocalizationKeys {
	private static String PREFIX = "localization.";
	
	public static String LANGUAGE = PREFIX + "language";
	public static String DECIMAL_SEPARATOR = PREFIX + "decimalSeparator";
	/**
	 * Set to ".," both by the defaults and on each language change.
	 */
	public static String INPUT_DECIMAL_SEPARATORS = PREFIX + "inputDecimalSeparators";
	public static String DATE_FORMAT = PREFIX + "dateFormat";
	public static String TIME_FORMAT = PREFIX + "timeFormat";
	public static String NUMBER_FORMAT = PREFIX + "numberFormat";
	
}
