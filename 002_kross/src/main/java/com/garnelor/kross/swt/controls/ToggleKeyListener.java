/*
 * Toggles a HighlightComposite's selected flag when space or Enter is pressed. Other key presses
 * and all releases are let through by setting doit.
 */
package com.garnelor.kross.swt.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * Handles SPACE/Enter key events to change the selection state.
 */
final class ToggleKeyListener implements KeyListener {
    private HighlightComposite owner;

    ToggleKeyListener(HighlightComposite owner) {
        this.owner = owner;
    }

    public final void keyReleased(KeyEvent e) {
        e.doit = true;
    }

    public final void keyPressed(KeyEvent e) {
        if ((e.character == ' ') || (e.character == SWT.CR)) {
            // An unselected owner always toggles; a selected one is deselected by key only when
            // highlightOnFocus is set.
            if ((owner.selected == false) || (owner.highlightOnFocus == true)) {
                owner.setSelected(!owner.selected);
            }
        } else {
            e.doit = true;
        }
    }
}
