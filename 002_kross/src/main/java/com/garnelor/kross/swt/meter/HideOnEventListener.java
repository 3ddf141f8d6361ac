package com.garnelor.kross.swt.meter;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class HideOnEventListener implements Listener {
	
	private HelpDialog helpDialog;
	
	HideOnEventListener(HelpDialog parent) {
		helpDialog = parent;
	}

	@Override
	public final void handleEvent(Event event) {
		helpDialog.shell.setVisible(false);
		// Clearing doit cancels the event's default action, so the dialog is only hidden.
		event.doit = false;
	}
}
