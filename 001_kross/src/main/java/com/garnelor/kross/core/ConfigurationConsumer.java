package com.garnelor.kross.core;

/**
 * This interface must be used by implementaions of the class 
 * that need access to the whole configuration settings.
 */
public interface ConfigurationConsumer {

	/**
	 * Supplies the consumer with the configuration settings.
	 * 
	 * @param configuration the configuration settings
	 */
	public void setConfiguration(Configuration configuration);
	
}
