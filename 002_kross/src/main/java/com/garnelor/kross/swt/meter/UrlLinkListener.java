package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;

/**
 * Listener for the selection of a hyperlink.
 */
final class UrlLinkListener implements SelectionListener {

    private String url;

    /**
     * Constructs a URL listener.
     * 
     * @param owner help dialog containing the link
     * @param url URL associated with the hyperlink
     */
    UrlLinkListener(HelpDialog owner, String url) {
        this.url = url;
    }

    @Override
    public final void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
        // Hands the stored URL to the system's default handler. Default selection behaves the
        // same.
        Program.launch(url);
    }

}
