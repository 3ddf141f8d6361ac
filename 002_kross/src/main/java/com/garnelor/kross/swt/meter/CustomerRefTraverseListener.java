/*
 * Lets keyboard focus leave the multi-line customer reference field: arrow traversals become Tab
 * traversals, and Tab traversals are allowed to proceed.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class CustomerRefTraverseListener implements TraverseListener {

    CustomerRefTraverseListener(ProjectInfoTab tab) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.TraverseListener#keyTraversed(org.eclipse.swt.events.TraverseEvent)
     */
    @Override
    public final void keyTraversed(TraverseEvent e) {
        if(e.detail == SWT.TRAVERSE_ARROW_NEXT)
            e.detail = SWT.TRAVERSE_TAB_NEXT;
        else if(e.detail == SWT.TRAVERSE_ARROW_PREVIOUS)
            e.detail = SWT.TRAVERSE_TAB_PREVIOUS;
        
        // A multi-line Text keeps Tab as typed input by default; setting doit to true makes SWT
        // move focus to the neighbouring control instead.
        if(e.detail == SWT.TRAVERSE_TAB_NEXT
                || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
            e.doit = true;
    }
}
