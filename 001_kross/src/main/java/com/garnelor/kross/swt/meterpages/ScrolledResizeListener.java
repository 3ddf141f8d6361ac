/*
 * Reruns the list page's updateLayout on every event it receives. The page registers it for
 * selection events of its vertical scroll bar.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ScrolledResizeListener implements Listener {

    private MeasuringPrincipleListPage page;

    ScrolledResizeListener(final MeasuringPrincipleListPage page) {
        this.page = page;
    }

    @Override
    public final void handleEvent(final Event e) {
        this.page.updateLayout();
    }
}
