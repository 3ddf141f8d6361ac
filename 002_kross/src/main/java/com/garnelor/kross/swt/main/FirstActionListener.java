/*
 * Expands the application's sidebar when the attached widget is selected. Default selection, such
 * as a double click or Enter, does nothing.
 */
package com.garnelor.kross.swt.main;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class FirstActionListener implements SelectionListener {
    private Application application;

    FirstActionListener(Application application) {
        this.application = application;
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
        application.expandSidebar();
    }

    @Override
    public final void widgetDefaultSelected(SelectionEvent e) {}
}
