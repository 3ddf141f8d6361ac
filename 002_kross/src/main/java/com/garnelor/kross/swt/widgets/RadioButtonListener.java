package com.garnelor.kross.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Keeps the buttons of a row mutually exclusive.
 */
final class RadioButtonListener implements Listener {

	RadioButtonListener(Button[] targetList) {
		this.buttons = targetList;
	}

	/**
	 * Deselects all other buttons on a mouse click or a space key press.
	 */
	@Override
	public final void handleEvent(Event e) {
		// Keys other than space are ignored, since only space toggles a focused button.
		if(e.type == SWT.KeyDown && e.character != SPACE) {
			return;
		}

		for(int i = 0;i < buttons.length;i++) {
			if(buttons[i] != e.widget) {
				buttons[i].setSelection(false);
			} else {
				// With more than one button, a press on an already selected button clears it here
				// as well.
				if(buttons.length > 1 && ((Button)e.widget).getSelection()) {
					buttons[i].setSelection(false);
				}
			}
		}
	}
	
	private Button[] buttons = null;
	
	private static final char SPACE = 32;

}
