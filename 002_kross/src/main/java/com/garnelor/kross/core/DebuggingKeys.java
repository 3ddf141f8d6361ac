/*
 * Holds the keys for debugging options; each joins the layout prefix and the debugging prefix, so
 * SHOW_ALL_RESULT_POINTS reads "layout.debugging.showAllResultPoints".
 */
package com.garnelor.kross.core;

/**
 * keys for debugging
 * 
 */
public final class DebuggingKeys {
	private static String PREFIX = "debugging.";

	public static String DUMP_EXTENDED_INTERPOLATION_TABLES = LayoutKeys.PREFIX + DebuggingKeys.PREFIX + "dumpExtendedInterpolationTables";
	public static String DUMP_PROPERTY_TABLES               = LayoutKeys.PREFIX + DebuggingKeys.PREFIX + "dumpPropertyTables";
	public static String DUMP_INTERPOLATION_TABLES          = LayoutKeys.PREFIX + DebuggingKeys.PREFIX + "dumpInterpolationTables";
	/**
	 * The default settings set this key to false; the three dump keys get no default there.
	 */
	public static String SHOW_ALL_RESULT_POINTS             = LayoutKeys.PREFIX + DebuggingKeys.PREFIX + "showAllResultPoints";
	
}
