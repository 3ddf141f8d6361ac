/*
 * Handles the OK button of PdfChooserDialog: when all three combos have a selection, it stores the
 * data behind each, marks the dialog confirmed and closes it, which ends the event loop in show.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PdfOkListener extends SelectionAdapter {
   private PdfChooserDialog dialog;

   PdfOkListener(PdfChooserDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void widgetSelected(SelectionEvent event) {
      // Each combo needs a selection. Otherwise getSelectionIndex returns -1 and the dialog
      // stays open. Data is looked up by the item text.
      if (this.dialog.templateCombo.getSelectionIndex() < 0 || this.dialog.rangeCombo.getSelectionIndex() < 0
            || this.dialog.languageCombo.getSelectionIndex() < 0) {
         return;
      }
      // Data is keyed by item text, so a selection yields the value of the last item added with
      // that description.
      this.dialog.template = (String)this.dialog.templateCombo.getData(this.dialog.templateCombo.getItem(this.dialog.templateCombo.getSelectionIndex()));
      this.dialog.range = (RangeType)this.dialog.rangeCombo.getData(this.dialog.rangeCombo.getItem(this.dialog.rangeCombo.getSelectionIndex()));
      this.dialog.language = (String)this.dialog.languageCombo.getData(this.dialog.languageCombo.getItem(this.dialog.languageCombo.getSelectionIndex()));
      // Set before close so show sees true once its loop ends.
      this.dialog.confirmed = true;
      this.dialog.shell.close();
   }
}
