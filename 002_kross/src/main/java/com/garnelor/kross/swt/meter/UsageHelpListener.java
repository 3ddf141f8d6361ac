package com.garnelor.kross.swt.meter;

import java.io.File;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.jfree.util.Log;

import com.garnelor.kross.core.util.FileUtils;

final class UsageHelpListener implements SelectionListener {

    private HelpDialog panel;

    /**
     * Constructor
     * 
     * @param panel the help dialog panel object 
     */
    UsageHelpListener(HelpDialog panel) {
        this.panel = panel;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public final void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public final void widgetSelected(SelectionEvent e) {
        // panel.title caches the path of the extracted usage PDF. The file is written to a temp
        // directory only on the first click.
        File pdfFile = null;
        try {
            if (panel.title == null) {
                File tmp = FileUtils.createTempDirectory();
                
                /*
                 * create temporary usage file and save path to the panel's
                 * variable
                 */
                pdfFile = FileUtils.downloadTo(tmp, "KROSS Usage.pdf", this.getClass().getResource("/com/garnelor/kross/res/usage.pdf"));
                // The path is stored only after a successful download. After a failure title stays
                // null and the next click tries again.
                panel.title = pdfFile.getCanonicalPath();
            }
        } catch (Exception ex) {
            /*
             * In case no help file can be created, log the error and
             * return without any further notification
             */
            Log.error("Error creating temp file", ex);
            // Returns without launching, so a failed extraction shows the user nothing.
            return;
        }
        
        // Opens the PDF with the operating system's default program for the file.
        Program.launch(panel.title);
    }
}
