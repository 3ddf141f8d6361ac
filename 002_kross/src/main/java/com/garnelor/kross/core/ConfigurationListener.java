package com.garnelor.kross.core;

/**
 * Listener for application configuration.
 */
public interface ConfigurationListener {
	/**
	 * apply to configuration
	 * 
	 * @param configuration application configuration
	 */
	public void applyTo(ApplicationConfiguration configuration);
}
