/*
 * Fills a PdfChooserDialog with one template, one range and one language, each flagged true. It
 * then calls the confirm listener with a null event and checks that each choice is read from its
 * own combo.
 */
package com.garnelor.kross.swt.meter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ConfirmSelectionListenerTest {

	@Test
	void okStoresTemplateLanguageAndRangeOfTheirOwnCombos() {
		Shell parent = new Shell(Display.getDefault());
		try {
			PdfChooserDialog dialog = new PdfChooserDialog(parent, null);
			dialog.addTemplate("Standard", "templates/report", true);
			dialog.addRange(RangeType.nominal, "Nominal", true);
			dialog.addLanguage("Deutsch", "de", true);

			// The event is null, so the three stored choices can only come from the dialog's
			// combos.
			new ConfirmSelectionListener(dialog).widgetSelected(null);

			assertEquals("templates/report", dialog.getSelectedTemplate());
			assertEquals("de", dialog.getSelectedLanguage());
			assertEquals(RangeType.nominal, dialog.getSelectedRange());
		} finally {
			parent.dispose();
		}
	}
}
