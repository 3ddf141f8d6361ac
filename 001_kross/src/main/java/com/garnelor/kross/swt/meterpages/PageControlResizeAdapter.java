package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Keeps entry widths and the scroll size in step with the scrolled composite, so list entries
 * follow its width after every resize.
 */
final class PageControlResizeAdapter extends ControlAdapter {

    private MeasuringPrincipleListPage page;

    PageControlResizeAdapter(final MeasuringPrincipleListPage page) {
        super();
        this.page = page;
    }

    /**
     * The control has been resized, thus updating the item positions.
     * 
     * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
     */
    public final void controlResized(final ControlEvent e) {
        this.page.updateLayout();
    }
}
