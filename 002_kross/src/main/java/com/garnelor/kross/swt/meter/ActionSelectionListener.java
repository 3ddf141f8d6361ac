/*
 * Forwards a selection on a FluidPage widget to the page's mix editor; default selection, such as
 * pressing Enter, is ignored.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class ActionSelectionListener implements SelectionListener {

	@Override
	public final void widgetDefaultSelected(SelectionEvent event) {
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		panel.editMix();
	}

	private FluidPage panel;

	ActionSelectionListener(FluidPage panel) {
		this.panel = panel;
	}
}
