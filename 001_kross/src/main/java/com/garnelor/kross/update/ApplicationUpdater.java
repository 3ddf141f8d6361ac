/*
 * Contract for replacing the application jar with a given version, writing update report
 * properties and relaunching.
 */
package com.garnelor.kross.update;

import java.io.IOException;

public interface ApplicationUpdater {
	
	
	public void updateApplicationJar(String versionNumber, String applicationPath) throws IOException;
	
	public void createUpdateReportProperties() throws IOException;
	
	public void startUpdatedApplication() throws IOException;

}
