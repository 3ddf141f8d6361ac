/*
 * Handles sash move events for the application's sidebar. It clamps the proposed position between
 * the collapsed and expanded limits and reattaches the sash at that x. It then switches the task
 * tree and the collapse and expand buttons to match, and lays out the content again.
 */
package com.garnelor.kross.swt.main;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SashMoveListener implements Listener {
    private Application application;

    SashMoveListener(Application application) {
        this.application = application;
    }

    @Override
    public final void handleEvent(Event e) {
        Rectangle r = application.sash.getBounds();
        // Clamping writes back into e.x, which also limits where the sash is drawn; e.g. a move to
        // 500 with an expanded limit of 300 stops at 300.
        if (e.x < application.collapsedSashPosition) {
            e.x = application.collapsedSashPosition;
        } else if (e.x > application.expandedSashPosition) {
            e.x = application.expandedSashPosition;
        }
        // Drag feedback events and unchanged positions skip the relayout, so only the final move
        // does the work.
        if (e.detail != SWT.DRAG && e.x != r.x) {
            ((FormData) application.sash.getLayoutData()).left = new FormAttachment(0,
                    e.x);
            // At the collapsed limit the tree is hidden and the collapse button shown; any larger
            // x shows the tree and the expand button.
            if (e.x == application.collapsedSashPosition) {
                if (application.measuringTaskTree.isVisible()) {
                    application.measuringTaskTree.setVisible(false);
                }
                if (!application.collapseButton.isVisible()) {
                    application.collapseButton.setVisible(true);
                    application.expandButton.setVisible(false);
                }
            } else if (e.x > application.collapsedSashPosition) {
                if (!application.measuringTaskTree.isVisible()) {
                    application.measuringTaskTree.setVisible(true);
                }
                if (!application.expandButton.isVisible()) {
                    application.expandButton.setVisible(true);
                    application.collapseButton.setVisible(false);
                }
            }
            application.contentComposite.layout();
        }
    }
}
