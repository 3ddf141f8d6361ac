/*
 * Opens the bundled fluid-data PDF with the system's associated program when selected, and default
 * selection does the same. The first click extracts the resource into the temp directory and
 * caches its canonical path in the help panel, so later clicks reuse that file.
 */
package com.garnelor.kross.swt.meterpages;

import java.io.File;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.jfree.util.Log;

import com.garnelor.kross.core.util.FileUtils;

final class FluidDataPdfListener implements SelectionListener {
	
	private HelpPanel helpPanel;
	
	FluidDataPdfListener(HelpPanel parent) {
		helpPanel = parent;
	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent selectionevent) {
		widgetSelected(selectionevent);
	}

	@Override
	public final void widgetSelected(SelectionEvent selectionevent) {
		if (helpPanel.fluidPdfPath == null) {
			try {
				Class listenerClass = getClass();
				File file = FileUtils.getTempDirectory();
				File pdfFile = FileUtils.extractResource(
						file, "Fluid Data.pdf",
						listenerClass.getResource("/com/garnelor/kross/res/fluids.pdf"));
				helpPanel.fluidPdfPath = pdfFile.getCanonicalPath();
			} catch (Exception exception) {
				// The path stays null, so the next click tries extraction again.
				Log.error("Error creating temp file", exception);
				return;
			}
		}
		Program.launch(helpPanel.fluidPdfPath);
	}
}
