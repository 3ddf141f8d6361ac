package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class HideOnSelectListener implements SelectionListener {
	
	private HelpDialog helpDialog;
	
	HideOnSelectListener(HelpDialog parent) {
		helpDialog = parent;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		// Both selection kinds only hide the help dialog; it is never disposed here.
		helpDialog.shell.setVisible(false);
	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent event) {
		helpDialog.shell.setVisible(false);
	}
}
