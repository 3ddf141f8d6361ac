package com.garnelor.kross.core;

/**
 * prefixes for the various layout settings
 * 
 */
public final class LayoutKeys {
	/**
	 * Package-visible so the debugging, general and page fluid key classes can prepend it, e.g.
	 * "layout.debugging.showAllResultPoints".
	 */
	static String PREFIX="layout.";
	
}
