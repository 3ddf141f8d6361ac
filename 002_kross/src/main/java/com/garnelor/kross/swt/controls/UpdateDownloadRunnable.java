/*
 * Runs an update download inside a JFace progress context and turns the updater's progress
 * callbacks into monitor work. run stores the monitor before it starts the download, so the
 * callbacks can find it. onDownloadStarted sets the total and onBytesDownloaded reports
 * increments. A StatusException is reported on the UI thread and ends the run as an
 * InterruptedException.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.update.ProgressListener;
import com.garnelor.kross.update.Updater;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDownloadRunnable implements ProgressListener, IRunnableWithProgress {

	private Logger logger = LoggerFactory.getLogger(UpdateDownloadRunnable.class);

	private Application application;
	
	private Updater updater;

	/**
	 * Holds the total size passed to onDownloadStarted, not a running count.
	 */
	private long bytesDownloaded;

	/**
	 * Cumulative byte count at the last progress report.
	 */
	private long bytesReported;

	private IProgressMonitor progressMonitor;
	
	public UpdateDownloadRunnable(Application application, Updater updater) {
		this.updater = updater;
		this.application = application;
		
		this.bytesDownloaded = 0;
		this.bytesReported = 0;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InterruptedException {
		progressMonitor = monitor;
		
		try {
			updater.downloadUpdate(this);
		} catch (StatusException e) {
			logger.error("UpdateDownloadDialog#displayDownloadUpdate", e);
			// The report runs on the SWT UI thread through syncExec, which waits for it to finish.
			org.eclipse.swt.widgets.Display.getDefault().syncExec(new Runnable() {
				public void run() {
					application.reportStatusException(e);
				}
			});
			progressMonitor.setCanceled(true);
			throw new InterruptedException("download failed");
		}
		progressMonitor.done();
	}

	@Override
	public final void onBytesDownloaded(long bytesDownloaded) {
		// worked takes increments, so the code passes the difference from the last reported total;
		// reports of 4096 then 10000 add 4096 and then 5904.
		progressMonitor.worked((int)(bytesDownloaded - bytesReported));
		bytesReported = bytesDownloaded;
	}

	@Override
	public final void onDownloadStarted(String message, long size) {
		ResourceBundle rb = application.getController().getConfiguration().getMessageBundle();
		this.bytesDownloaded = size;

		progressMonitor.beginTask(rb.getString("update.messageBox.download.message"), (int) bytesDownloaded);
		progressMonitor.subTask(message);
	}

}
