package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;

/**
 * Listener for the selection of the link to the main website in the
 * help dialog.
 */
final class WebsiteLinkListener implements SelectionListener {

    /**
     * Constructs a web site listener.
     * 
     * @param owner help dialog containing the link
     */
    WebsiteLinkListener(HelpDialog owner) {
        // no instance variables needed
    }

    @Override
    public final void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
        // Opens the fixed website address with the system's default handler. Default selection
        // does the same.
        Program.launch("http://www.vendor.example");
    }

}
