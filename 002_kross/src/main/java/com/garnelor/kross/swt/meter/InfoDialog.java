/*
 * Builds a small tool-style information window with an icon, a message and an OK button, centred
 * on its parent. The constructor schedules a fade-out that starts after two seconds.
 * runUntilClosed opens the shell and pumps the display's event loop until either the OK button or
 * the fade disposes the shell.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.widgets.ShellIcons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class InfoDialog {

	Shell shell;

	public InfoDialog(Shell parent, String title, String message, int style) {
		shell = new Shell(parent, SWT.SHELL_TRIM | SWT.TOOL);
		shell.setSize(320, 160);
		Rectangle parentBounds, selfBounds;
		parentBounds = parent.getBounds();
		selfBounds = shell.getBounds();
		// Centres the shell over the parent: a parent at (100, 100) sized 800x600, with this
		// 320x160 shell, gives x = 100 + 480 / 2 = 340 and y = 100 + 440 / 2 = 320.
		int x = parentBounds.x + (parentBounds.width - selfBounds.width) / 2;
		int y = parentBounds.y + (parentBounds.height - selfBounds.height) / 2;
		shell.setLocation(x, y);
		ShellIcons.applyIcons(shell);
		shell.setText(title == null ? "Information" : title);
		GridLayout gridlayout = new GridLayout(1, false);
		GridData griddata = new GridData(GridData.FILL_HORIZONTAL);
		shell.setLayout(gridlayout);
		shell.setLayoutData(griddata);
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout gridlayout1 = new GridLayout(2, false);
		GridData griddata1 = new GridData(768, 2, true, true);
		gridlayout1.horizontalSpacing = 10;
		gridlayout1.verticalSpacing = 10;
		gridlayout1.marginTop = 0;
		gridlayout1.marginLeft = 8;
		composite.setLayout(gridlayout1);
		composite.setLayoutData(griddata1);
		Label label = new Label(composite, SWT.NONE);
		label.setImage(shell.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		Label messageLabel = new Label(composite, SWT.NONE);
		messageLabel.setText(message);
		griddata = new GridData(SWT.FILL, SWT.CENTER, true, false);
		messageLabel.setLayoutData(griddata);
		// The button row fills the full width, so the OK button, which is right-aligned and 80
		// pixels wide, sits at the right edge.
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		gridlayout1 = new GridLayout();
		GridData griddata2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridlayout1.horizontalSpacing = 10;
		gridlayout1.verticalSpacing = 0;
		gridlayout1.marginTop = 0;
		gridlayout1.marginLeft = 8;
		gridlayout1.marginRight = 8;
		buttonComposite.setLayout(gridlayout1);
		buttonComposite.setLayoutData(griddata2);
		Button button = new Button(buttonComposite, SWT.NONE);
		griddata2 = new GridData(SWT.RIGHT, SWT.TOP, true, false, 1, 1);
		griddata2.widthHint = 80;
		button.setLayoutData(griddata2);
		button.setText("OK");
		button.addSelectionListener(new DialogCloseListener(this));
		// The fade-out is queued on the display timer during construction, so its two-second
		// countdown starts before the shell is opened.
		shell.getDisplay().timerExec(2000, new DialogFadeOutRunnable(this));
	}

	/**
	 * Blocks in a nested event loop, sleeping whenever no events are pending, until the shell is
	 * disposed; it always returns true.
	 */
	public final boolean runUntilClosed() {
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return true;
	}
}
