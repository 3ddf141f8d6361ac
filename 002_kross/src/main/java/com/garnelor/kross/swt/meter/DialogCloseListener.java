/*
 * Closes the info dialog's shell when its OK button is pressed, skipping the close if the shell is
 * already disposed, since SWT rejects calls on disposed widgets.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DialogCloseListener extends SelectionAdapter {

	@Override
	public final void widgetSelected(SelectionEvent event) {
		if (!infoDialog.shell.isDisposed()) {
			infoDialog.shell.close();
		}
	}

	private InfoDialog infoDialog;

	DialogCloseListener(InfoDialog infoDialog) {
		this.infoDialog = infoDialog;
	}
}
