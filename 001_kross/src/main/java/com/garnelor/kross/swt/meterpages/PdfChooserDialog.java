/*
 * Builds and runs a small modal dialog in which the user picks a PDF template, a range and a
 * language from three read-only combos. Callers fill the combos with addTemplate, addRange and
 * addLanguage before calling show, which blocks in its own event loop until the shell is disposed.
 * The OK listener copies the data behind each selection into the package-private fields and sets
 * confirmed, and the getters then return those values.
 */
package com.garnelor.kross.swt.meterpages;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class PdfChooserDialog {
   Shell shell;
   private ResourceBundle bundle;
   Combo rangeCombo;
   Combo templateCombo;
   Combo languageCombo;
   /**
    * Filled only by PdfOkListener when all three combos have a selection; null until then, so the
    * getters return null for an unconfirmed dialog.
    */
   String language;
   String template;
   RangeType range;
   /**
    * Returned by show; false unless the OK listener set it before closing the shell.
    */
   boolean confirmed;

   public PdfChooserDialog(Shell parent, ResourceBundle bundle) {
      this.bundle = bundle;
      this.shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
      this.shell.setSize(280, 200);
      Rectangle r1 = parent.getBounds();
      Rectangle r2 = this.shell.getBounds();
      // Centers the dialog on the parent: a parent at (100, 100) sized 800x600 and the 280x200
      // shell give x = 100 + 520 / 2 = 360 and y = 100 + 400 / 2 = 300.
      int x = r1.x + (r1.width - r2.width) / 2;
      int y = r1.y + (r1.height - r2.height) / 2;
      this.shell.setLocation(x, y);
      com.garnelor.kross.swt.util.SwtShells.applyDefaults(this.shell);
      this.shell.setText(this.translate("pdf.chooser.head"));
      GridLayout grdLay = new GridLayout(1, false);
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      this.shell.setLayout(grdLay);
      this.shell.setLayoutData(gridData);
      // Upper area: a two-column grid of label and combo pairs, labels 80 and combos 120 pixels
      // wide.
      Composite content = new Composite(this.shell, SWT.NONE);
      grdLay = new GridLayout(2, false);
      gridData = new GridData(768, 2, true, true);
      grdLay.horizontalSpacing = 10;
      grdLay.verticalSpacing = 10;
      grdLay.marginTop = 0;
      grdLay.marginLeft = 8;
      content.setLayout(grdLay);
      content.setLayoutData(gridData);
      Label lblTemplates = new Label(content, 8);
      lblTemplates.setText(this.translate("pdf.chooser.label.template"));
      gridData = new GridData();
      gridData.widthHint = 80;
      lblTemplates.setLayoutData(gridData);
      this.templateCombo = new Combo(content, SWT.READ_ONLY);
      gridData = new GridData();
      gridData.widthHint = 120;
      this.templateCombo.setLayoutData(gridData);
      Label lblRanges = new Label(content, 8);
      lblRanges.setText(this.translate("pdf.chooser.label.range"));
      gridData = new GridData();
      gridData.widthHint = 80;
      lblRanges.setLayoutData(gridData);
      this.rangeCombo = new Combo(content, SWT.READ_ONLY);
      gridData = new GridData();
      gridData.widthHint = 120;
      this.rangeCombo.setLayoutData(gridData);
      Label lblLanguages = new Label(content, 8);
      lblLanguages.setText(this.translate("pdf.chooser.label.language"));
      gridData = new GridData();
      gridData.widthHint = 80;
      lblLanguages.setLayoutData(gridData);
      this.languageCombo = new Combo(content, SWT.READ_ONLY);
      gridData = new GridData();
      gridData.widthHint = 120;
      this.languageCombo.setLayoutData(gridData);
      // The reused variable now holds a second composite for the OK and Cancel buttons below the
      // combos.
      content = new Composite(this.shell, SWT.NONE);
      grdLay = new GridLayout(2, false);
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      grdLay.horizontalSpacing = 10;
      grdLay.verticalSpacing = 0;
      grdLay.marginTop = 0;
      grdLay.marginLeft = 8;
      grdLay.marginRight = 8;
      content.setLayout(grdLay);
      content.setLayoutData(gridData);
      Button btnOk = new Button(content, SWT.NONE);
      gridData = new GridData(SWT.RIGHT, SWT.TOP, true, false, 1, 1);
      gridData.widthHint = 80;
      btnOk.setLayoutData(gridData);
      btnOk.setText(this.translate("pdf.chooser.button.ok"));
      Button btnCancel = new Button(content, SWT.NONE);
      gridData = new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1);
      gridData.widthHint = 80;
      btnCancel.setLayoutData(gridData);
      btnCancel.setText(this.translate("pdf.chooser.button.cancel"));
      btnOk.addSelectionListener(new PdfOkListener(this));
      btnCancel.addSelectionListener(new PdfCancelListener(this));
   }

   private String translate(String key) {
      // Falls back to the key itself when no bundle is given or the key is missing, so every label
      // and button still shows some text.
      return this.bundle != null && this.bundle.containsKey(key) ? this.bundle.getString(key) : key;
   }

   public final boolean show() {
      // A combo with no items is disabled; one with a single item gets it selected and is then
      // disabled, since there is nothing to choose. The language combo is not adjusted this way.
      if (this.rangeCombo.getItemCount() == 0) {
         this.rangeCombo.setEnabled(false);
      } else if (this.rangeCombo.getItemCount() == 1) {
         this.rangeCombo.select(0);
         this.rangeCombo.setEnabled(false);
      }

      if (this.templateCombo.getItemCount() == 0) {
         this.templateCombo.setEnabled(false);
      } else if (this.templateCombo.getItemCount() == 1) {
         this.templateCombo.select(0);
         this.templateCombo.setEnabled(false);
      }

      this.shell.open();
      Display display = this.shell.getDisplay();

      // Nested event loop; closing the shell disposes it and ends the loop, after which the
      // confirmed flag is read.
      while(!this.shell.isDisposed()) {
         if (!display.readAndDispatch()) {
            display.sleep();
         }
      }

      return this.confirmed;
   }

   public final void addRange(RangeType type, String beschreibung, boolean selected) {
      // The description is both the visible item and the key for setData, so two items with the
      // same description share one data entry, the last one added. With selected true the new item
      // is selected; if several are added that way the last one wins.
      this.rangeCombo.add(beschreibung);
      this.rangeCombo.setData(beschreibung, type);
      if (selected) {
         this.rangeCombo.select(this.rangeCombo.getItemCount() - 1);
      }

   }

   /**
    * Same scheme as addRange; the data string is what getTemplate returns after a confirmed
    * dialog.
    */
   public final void addTemplate(String beschreibung, String data, boolean selected) {
      this.templateCombo.add(beschreibung);
      this.templateCombo.setData(beschreibung, data);
      if (selected) {
         this.templateCombo.select(this.templateCombo.getItemCount() - 1);
      }

   }

   public final void addLanguage(String beschreibung, String data, boolean selected) {
      this.languageCombo.add(beschreibung);
      this.languageCombo.setData(beschreibung, data);
      if (selected) {
         this.languageCombo.select(this.languageCombo.getItemCount() - 1);
      }

   }

   /**
    * Null until the dialog has been confirmed with OK.
    */
   public final RangeType getRange() {
      return this.range;
   }

   public final String getTemplate() {
      return this.template;
   }

   public final String getLanguage() {
      return this.language;
   }
}
