package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class EscapeKeyListener implements TraverseListener {
	private ResultsPanel owner;

	EscapeKeyListener(final ResultsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void keyTraversed(final TraverseEvent event) {
		// Only this traversal kind returns to the results; all others pass through.
		if (event.detail == 2) {
			this.owner.context.showResults();
		}
	}
}
