/*
 * Reacts to the too-small-flow-range check box: it stores the box's state as the model data's
 * first flag, then rebuilds the owner's filter combos while keeping their current choices, and
 * then rebuilds its result table.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

final class ShowTooSmallListener implements SelectionListener {

    private SizingResultsComposite owner;

    ShowTooSmallListener(SizingResultsComposite parent) {
        owner = parent;
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
        final Button b = (Button) e.widget;

        owner.host.application.getModelData().setFirst(b.getSelection());
        owner.rebuildFilters(false);
        owner.rebuildTable();
    }

    @Override
    public final void widgetDefaultSelected(SelectionEvent e) {
        // no default action
    }
}
