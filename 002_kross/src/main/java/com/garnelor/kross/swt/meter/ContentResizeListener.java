/*
 * Forwards every event it receives to the owning ProjectInfoTab's resizeContent, so when
 * registered for SWT.Resize on the scroller it refits the scrolled form.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ContentResizeListener implements Listener {

    private ProjectInfoTab tab;

    ContentResizeListener(ProjectInfoTab tab) {
        this.tab = tab;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @Override
    public final void handleEvent(Event event) {
        tab.resizeContent();
    }
}
