package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.swt.util.MailtoUris;
import com.garnelor.kross.swt.util.ViewStyle;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This listener listens for the buttons intended to switch the view mode of the
 * measuring principle list page. The listener by itself simply passes the button-enclosed view mode
 * to the page for further processing.
 */
final class ViewModeButtonListener implements Listener {

    private MeasuringPrincipleListPage page;

    ViewModeButtonListener(final MeasuringPrincipleListPage page) {
        this.page = page;
    }

    @Override
    public final void handleEvent(final Event event) {
        // Each button carries the ViewStyle paired with it in beforeLayout. setViewMode does
        // nothing when that style is already active.
        final ViewStyle style = (ViewStyle) MailtoUris.getButtonValue(((Button) event.widget));
        this.page.setViewMode(style);
    }

}
