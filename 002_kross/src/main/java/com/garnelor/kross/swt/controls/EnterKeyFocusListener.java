package com.garnelor.kross.swt.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Makes Return in a single-line field move the focus to the next field, as Tab does.
 * Multi-line texts keep Return for line breaks.
 */
public final class EnterKeyFocusListener implements TraverseListener {
	private static final EnterKeyFocusListener INSTANCE = new EnterKeyFocusListener();

	/**
	 * Attaches the listener to every single-line text and combo below the composite. Attaching
	 * again (e.g. after a page rebuilt some fields) does not add it twice.
	 */
	public static void attachTo(Composite composite) {
		for (Control child : composite.getChildren()) {
			if ((child instanceof Text && (child.getStyle() & SWT.MULTI) == 0) || child instanceof Combo) {
				child.removeTraverseListener(INSTANCE);
				child.addTraverseListener(INSTANCE);
			} else if (child instanceof Composite) {
				attachTo((Composite) child);
			}
		}
	}

	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_RETURN) {
			e.detail = SWT.TRAVERSE_TAB_NEXT;
			e.doit = true;
		}
	}
}
