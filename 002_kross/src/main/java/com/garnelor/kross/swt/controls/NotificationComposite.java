/*
 * Builds a bordered notification panel inside the application's notification area on a
 * three-column grid. The severity icon spans two rows, followed by an optional bold title, the
 * message, and a close button wired to CloseButtonListener. Warning and error levels get a yellow
 * or red tint that the children inherit. The order in which children are added depends on whether
 * a title is given, and the getters return the constructor arguments unchanged.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.swt.main.Application;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NotificationComposite extends Composite {

	private Severity level;
	
	private String title;
	
	private String message;
	
	public NotificationComposite(Application parentApp, String aTitle, String aMessage, Severity aLevel) {
		super(parentApp.getNotificationArea(), SWT.BORDER);
		level = aLevel;
		title = aTitle;
		message = aMessage;
		setLayout(new GridLayout(3, false));
		Color background = null;
		// Only warning and error have a case here, so other levels keep the default background.
		switch (level) {
			case warning:
				background = new Color(getDisplay(), new RGB(ChartColors.yellowTint.red, ChartColors.yellowTint.green, ChartColors.yellowTint.blue));
				break;
			case error:
				background = new Color(getDisplay(), new RGB(ChartColors.redTint.red, ChartColors.redTint.green, ChartColors.redTint.blue));
				break;
		}
		if (background != null) setBackground(background);
		// Lets the child labels show the tinted background instead of their own.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		// The error icon is the fallback: info and warning replace it, and any other level keeps
		// it.
		Image icon = NotificationComposite.this.getShell().getDisplay().getSystemImage(SWT.ICON_ERROR);
		switch (level) {
			case info:
				icon = NotificationComposite.this.getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
				break;
			case warning:
				icon = NotificationComposite.this.getShell().getDisplay().getSystemImage(SWT.ICON_WARNING);
				break;
		}
		Label iconLabel = new Label(NotificationComposite.this, SWT.NONE);
		iconLabel.setImage(icon);
		// Spans both grid rows in the first column.
		iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		// With a title, row one holds the icon, the title and the close button (two rows), and the
		// message goes under the title. Without a title, the message spans both rows between the
		// icon and the button.
		if (aTitle != null) {
			Label titleLabel = new Label(NotificationComposite.this, SWT.NONE);
			titleLabel.setText(aTitle);
			titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			FontData[] data = titleLabel.getFont().getFontData();
			// Only the first FontData entry is made bold and used for the new font.
			data[0].setStyle(SWT.BOLD);
			final Font boldFont = new Font(NotificationComposite.this.getDisplay(), data[0]);
			titleLabel.setFont(boldFont);
			// The bold font is created here, so it is disposed together with the title label.
			titleLabel.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					boldFont.dispose();
				}
			});
			addCloseButton(parentApp);
			addMessageLabel(aTitle, aMessage);
		} else {
			addMessageLabel(aTitle, aMessage);
			addCloseButton(parentApp);
		}
	}
	
	private void addMessageLabel(String aTitle, String aMessage) {
		Label messageLabel = new Label(this, SWT.NONE);
		// aMessage must not be null. Each "<|LB|>" marker becomes a line break, so "a<|LB|>b"
		// shows as two lines.
		String message = aMessage.replace("<|LB|>", "\n");
		messageLabel.setText(message);
		// Takes both rows when there is no title, because the message then sits in the title's
		// place too.
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, aTitle == null ? 2 : 1));
	}

	protected void addCloseButton(Application parentApp) {
		// The label comes from the key notificationControl.close; ResourceBundle.getString throws
		// MissingResourceException if the key is absent.
		ResourceBundle bundle = parentApp.getController().getConfiguration().getMessageBundle();
		Button closeButton = new Button(this, SWT.NONE);
		closeButton.setText(bundle.getString("notificationControl.close"));
		closeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 2));
		closeButton.addSelectionListener(new CloseButtonListener(this, parentApp));
	}

	/**
	 * @return the level
	 */
	public final Severity getLevel() {
		return level;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @return the message
	 */
	public final String getMessage() {
		return message;
	}
	
}
