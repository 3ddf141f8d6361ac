/*
 * Hides the help panel's popup when the attached widget is selected or default-selected; unlike
 * HidePanelEventListener, it leaves the event's doit flag untouched.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class HidePanelSelectionListener implements SelectionListener {
	
	private HelpPanel helpPanel;
	
	HidePanelSelectionListener(HelpPanel parent) {
		helpPanel = parent;
	}

	@Override
	public final void widgetSelected(SelectionEvent selectionevent) {
		helpPanel.popup.setVisible(false);
	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent selectionevent) {
		helpPanel.popup.setVisible(false);
	}
}
