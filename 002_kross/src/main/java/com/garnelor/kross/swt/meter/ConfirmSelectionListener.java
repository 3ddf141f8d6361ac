/*
 * Copies the data objects behind the chosen template, range and language entries into the owning
 * PdfChooserDialog, marks it confirmed and closes its shell.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ConfirmSelectionListener extends SelectionAdapter {
	private PdfChooserDialog owner;

	ConfirmSelectionListener(PdfChooserDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		// Each combo maps item text to a data object; every combo needs a selection, because
		// getItem rejects the index -1 returned when none exists.
		this.owner.selectedTemplate = (String) this.owner.templateCombo
				.getData(this.owner.templateCombo.getItem(this.owner.templateCombo.getSelectionIndex()));
		this.owner.selectedRange = (RangeType) this.owner.rangeCombo
				.getData(this.owner.rangeCombo.getItem(this.owner.rangeCombo.getSelectionIndex()));
		this.owner.selectedLanguage = (String) this.owner.languageCombo
				.getData(this.owner.languageCombo.getItem(this.owner.languageCombo.getSelectionIndex()));
		// Set before closing, so code reading the dialog after close sees confirmation.
		this.owner.confirmed = true;
		this.owner.shell.close();
	}
}
