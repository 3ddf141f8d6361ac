package com.garnelor.kross.swt.controls;

import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.widgets.WidgetLocker;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Row in the application's notification area that confirms a loaded project file. While it is
 * shown, the loaded project is locked: every control of the window that is not marked with
 * {@link WidgetLocker#lockWidget} is disabled. The unlock button, or disposing the row (New, a
 * further load), ends that state.
 */
public class LoadSuccessPanel extends Composite {

	private final Application application;

	private final WidgetLocker locker;

	public LoadSuccessPanel(Application parentApp, String filePath) {
		super(parentApp.getNotificationArea(), SWT.BORDER);
		application = parentApp;
		ResourceBundle bundle = parentApp.getController().getConfiguration().getMessageBundle();
		setLayout(new GridLayout(3, false));
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label iconLabel = new Label(this, SWT.NONE);
		iconLabel.setImage(getDisplay().getSystemImage(SWT.ICON_INFORMATION));
		iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		Label messageLabel = new Label(this, SWT.NONE);
		messageLabel.setText(bundle.getString("load.success.message").replace("${file}", String.valueOf(filePath)));
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button unlockButton = new Button(this, SWT.NONE);
		unlockButton.setText(bundle.getString("load.success.unlock"));
		unlockButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		unlockButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				unlock();
			}
		});

		// this row stays usable while the rest of the window is locked
		WidgetLocker.lockWidget(this);
		locker = new WidgetLocker(parentApp.getShell());
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				locker.refresh();
			}
		});

		application.updateNotificationLayout();
	}

	/**
	 * The loaded project may be edited again: the project is no longer open and the row goes away.
	 */
	private void unlock() {
		application.setProjectOpen(false);
		dispose();
		application.updateNotificationLayout();
	}
}
