/*
 * Collapses the application's sidebar when the attached widget is selected, as the counterpart of
 * FirstActionListener; default selection is ignored.
 */
package com.garnelor.kross.swt.main;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class SecondActionListener implements SelectionListener {

    private Application application;

    SecondActionListener(Application application) {
        this.application = application;
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
        application.collapseSidebar();
    }

    @Override
    public final void widgetDefaultSelected(SelectionEvent e) {}
}
