/*
 * Opens the add-result-point dialog for the owning results view whenever the button this listener
 * is attached to fires.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class AddResultPointListener implements Listener {

	private PageResultsView owner;
	
	AddResultPointListener(PageResultsView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleEvent(Event event) {
		AddResultPointDialog.show(owner);
	}
}
