package com.garnelor.kross.core;

/**
 * Keys for application information.
 * <p>
 * The resources keys are prefixed {@link ApplicationKeys#PREFIX} ("application").
 */
public final class ApplicationKeys {
	/**
	 * All keys below start with "application.", e.g. "application.version". Several are also names
	 * in the saved configuration file, so renaming them stops older files from loading those
	 * values.
	 */
	private static String PREFIX = "application.";
	
	// numbers
	
	/**
	 * the application's build number (rev)
	 */
	public static String BUILD_NUMBER = PREFIX + "buildNumber";

	/**
	 * the application's version string
	 */
	public static String VERSION = PREFIX + "version";

	/**
	 * the application's full version string, including the build number
	 */
	public static String COMPLETE_VERSION = PREFIX + "completeVersion";
	
	/**
	 * the application's beta expiry timestamp (milliseconds)
	 */
	public static String BETA_EXPIRY_DATE = PREFIX + "betaExpiryDate";

	/**
	 * the application's switch to enable debug options (Boolean)
	 */
	public static String IS_DEBUG_ENABLED = PREFIX + "isDebugEnabled";
	
	/**
	 * update directory URL
	 */
	public static String UPDATE_DIRECTORY_URL = PREFIX + "updateDirectoryURL";

	/**
	 * time stamp of last update
	 */
	public static String UPDATE_DATE = PREFIX + "updateDate";

	/**
	 * update frequency key
	 */
	public static String UPDATE_FREQUENCY = PREFIX + "updateFrequency";

	/**
	 * update lock timeout in milliseconds (Integer)
	 */
	public static String UPDATE_LOCK_TIMEOUT = PREFIX + "updateLockTimeout";

}
