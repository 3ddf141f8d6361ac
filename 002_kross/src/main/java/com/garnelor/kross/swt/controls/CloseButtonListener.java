/*
 * Closes a notification when its close button is pressed: the NotificationComposite is disposed
 * first, and then the application is asked to update its notification layout.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.swt.main.Application;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class CloseButtonListener implements SelectionListener {
	private Application application;
	private NotificationComposite notification;
	
	CloseButtonListener(NotificationComposite aNotification, Application aParent) {
		notification = aNotification;
		application = aParent;
	}
	
	@Override
	public final void widgetSelected(SelectionEvent e) {
		notification.dispose();
		application.updateNotificationLayout();
	}

	/**
	 * Default selection does nothing here, so only a plain selection closes the notification.
	 */
	@Override
	public final void widgetDefaultSelected(SelectionEvent e) {
	}
}
