/*
 * Turns arrow-key traversal into tab traversal, so the arrow keys move focus between controls like
 * tabbing does.
 */
package com.garnelor.kross.swt.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Traversal filter listener that turns arrow key navigation into tab
 * navigation.
 */
final class TraverseFilter implements TraverseListener {
    public final void keyTraversed(TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_ARROW_NEXT) {
            e.detail = SWT.TRAVERSE_TAB_NEXT;
        } else if (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
            e.detail = SWT.TRAVERSE_TAB_PREVIOUS;
        }

        // Only tab traversals, original or rewritten, are forced to run; others keep their default
        // doit.
        if (e.detail == SWT.TRAVERSE_TAB_NEXT
            || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            e.doit = true;
        }
    }
}
