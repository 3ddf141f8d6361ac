package com.garnelor.kross.update;

import java.net.URL;

public interface Updater {

	String fetchUpdateVersion(URL uRL);

	void downloadUpdate(ProgressListener listener);
	
	/**
	 * launches the update process and ends the application.
	 */
	void applyUpdate();
}
