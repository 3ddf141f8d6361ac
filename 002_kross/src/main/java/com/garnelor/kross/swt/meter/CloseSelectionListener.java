/*
 * Closes the owning PdfChooserDialog's shell on selection without setting its confirmed flag or
 * any selected value.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseSelectionListener extends SelectionAdapter {
	private PdfChooserDialog owner;

	CloseSelectionListener(PdfChooserDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		this.owner.shell.close();
	}
}
