/*
 * Hides the help panel's popup and sets doit to false, so SWT cancels the default action of the
 * event.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class HidePanelEventListener implements Listener {
	
	private HelpPanel helpPanel;
	
	HidePanelEventListener(HelpPanel parent) {
		helpPanel = parent;
	}

	@Override
	public final void handleEvent(Event event) {
		helpPanel.popup.setVisible(false);
		event.doit = false;
	}
}
