package com.garnelor.kross.swt.meter;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listener for resize events.
 * 
 */
final class SettingsPageResizeListener implements Listener {
    private GeneralSettingsPage page;
    /**
     * Constructs the listener.
     * 
     * @param page settings page to be resized
     */
    SettingsPageResizeListener(GeneralSettingsPage page) {
        this.page = page;
    }

    @Override
    public final void handleEvent(Event event) {
        page.resizeContent();
    }

}
