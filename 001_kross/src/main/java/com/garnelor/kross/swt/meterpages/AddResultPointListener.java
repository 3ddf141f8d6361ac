/*
 * Opens the AddFlowPointDialog for the owning results panel each time the widget it listens to
 * fires an event.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class AddResultPointListener implements Listener {
	private ResultsPanel owner;

	AddResultPointListener(final ResultsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(final Event event) {
		AddFlowPointDialog.show(this.owner);
	}
}
