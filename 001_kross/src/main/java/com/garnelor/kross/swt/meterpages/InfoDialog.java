/*
 * Builds a small tool shell with an information icon, a message and an OK button, centred over its
 * parent, and lets it close itself. The constructor schedules a FadeOutTask on the display.
 * OkButtonListener can close the shell earlier, and both of them reach the package-visible shell
 * field. openAndWait runs the event loop until the shell is gone.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.swt.util.SwtShells;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A self-fading-out information dialog.
 */
public final class InfoDialog {

    Shell shell;

    public InfoDialog(final Shell parentShell, final String windowTitle, final String message, final int iconType) {
        super();

        // The size is set before the bounds are read, so the centring below works from the fixed
        // 320 by 160 size.
        this.shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.TOOL);
        this.shell.setSize(320, 160);

        final Rectangle parentBounds = parentShell.getBounds();
        final Rectangle bounds = this.shell.getBounds();
        // Integer centring on the parent: a parent at x 100 that is 1000 pixels wide gives 100 +
        // (1000 - 320) / 2 = 440.
        final int x = parentBounds.x + (parentBounds.width - bounds.width) / 2;
        final int y = parentBounds.y + (parentBounds.height - bounds.height) / 2;
        this.shell.setLocation(x, y);

        /* configure the shell. */
        SwtShells.configure(this.shell);
        // A null title falls back to a fixed English caption.
        this.shell.setText(windowTitle == null ? "Information" : windowTitle);

        /* create the layout for the shell. */
        GridLayout layout = new GridLayout(1, false);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        this.shell.setLayout(layout);
        this.shell.setLayoutData(layoutData);

        final Composite composite1 = new Composite(this.shell, SWT.NONE);
        layout = new GridLayout(2, false);
        layoutData = new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, true, true);
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        layout.marginTop = 0;
        layout.marginLeft = 8;
        composite1.setLayout(layout);
        composite1.setLayoutData(layoutData);

        final Label label1 = new Label(composite1, SWT.NONE);
        // The icon always comes from the system information image.
        label1.setImage(this.shell.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        label1.setLayoutData(layoutData);

        final Label label2 = new Label(composite1, SWT.NONE);
        label2.setText(message);
        layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        label2.setLayoutData(layoutData);

        final Composite composite3 = new Composite(this.shell, SWT.NONE);
        layout = new GridLayout();
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 0;
        layout.marginTop = 0;
        layout.marginLeft = 8;
        layout.marginRight = 8;
        composite3.setLayout(layout);
        composite3.setLayoutData(layoutData);
        final Button okButton = new Button(composite3, SWT.NONE);
        layoutData = new GridData(SWT.RIGHT, SWT.TOP, true, false, 1, 1);
        layoutData.widthHint = 80;
        okButton.setLayoutData(layoutData);
        okButton.setText("OK");
        // The button closes the shell unless the fade-out has already disposed it.
        okButton.addSelectionListener(new OkButtonListener(this));

        final Display display = this.shell.getDisplay();
        // The timer starts at construction, not at open, so any time spent before openAndWait
        // counts against the two seconds before the fade begins.
        display.timerExec(2000, new FadeOutTask(this));
    }

    public final boolean openAndWait() {
        shell.open();
        final Display display = shell.getDisplay();
        // Pumps events on the shared display until the OK button or the finished fade closes the
        // shell. The result is true either way.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return true;
    }
}
