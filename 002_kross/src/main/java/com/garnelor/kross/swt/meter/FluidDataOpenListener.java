package com.garnelor.kross.swt.meter;

import java.io.File;

import com.garnelor.kross.core.util.FileUtils;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.jfree.util.Log;

/**
 * Listener for the selection of the link for further fluid information in the
 * help dialog.
 */
final class FluidDataOpenListener implements SelectionListener {
    private HelpDialog owner;

    /**
     * Constructs a fluid data listener.
     * 
     * @param owner help dialog containing the link
     */
    FluidDataOpenListener(HelpDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
        if (owner.summary == null) {
            try {
                File directory = FileUtils.createTempDirectory();
                File file = FileUtils.downloadTo(directory, "KROSS Fluid Data.pdf",
                        FluidDataOpenListener.class.getResource("/com/garnelor/kross/res/fluids.pdf"));
                owner.summary = file.getCanonicalPath();
            }
            catch (Exception ex) {
                Log.error("Error creating temp file", ex);
                return;
            }
        }
        Program.launch(owner.summary);
    }

}
