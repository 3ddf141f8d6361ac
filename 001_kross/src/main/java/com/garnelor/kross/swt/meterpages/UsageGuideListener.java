/*
 * Opens the bundled usage guide PDF with the system's associated program when its widget is
 * selected, default selection included. The first successful click copies the resource into the
 * temp directory and caches its canonical path on the HelpPanel; later clicks reuse that path.
 */
package com.garnelor.kross.swt.meterpages;

import java.io.File;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.jfree.util.Log;

final class UsageGuideListener implements SelectionListener {
   private HelpPanel owner;

   UsageGuideListener(HelpPanel panel) {
      this.owner = panel;
   }

   @Override
   public final void widgetDefaultSelected(SelectionEvent event) {
      this.widgetSelected(event);
   }

   @Override
   public final void widgetSelected(SelectionEvent event) {
      if (this.owner.usagePdfPath == null) {
         try {
            File tempDir = com.garnelor.kross.core.io.TempFiles.getDirectory();
            String pathName = com.garnelor.kross.core.io.TempFiles.copyResource(tempDir, "Sizing Usage.pdf", this.getClass().getResource("/com/garnelor/kross/res/usage_acme.pdf")).getCanonicalPath();
            this.owner.usagePdfPath = pathName;
         } catch (Exception e) {
            Log.error("Error creating temp file", e);
            return;
         }
      }

      Program.launch(this.owner.usagePdfPath);
   }
}
