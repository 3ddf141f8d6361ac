package com.garnelor.kross.update;

/**
 * the implementing class receives the notifications about the download progress
 */
public interface ProgressListener {
	
	/**
	 * informs about the start of a download of fileSize bytes
	 */
	void onDownloadStarted(String fileName, long fileSize);

	/**
	 * informs about the increasing bytes downloaded in range 0 to fileSize
	 */
	void onBytesDownloaded(long amountDownloaded);

}
