/*
 * Returns the sizing panel to its results view when an Escape traversal happens inside the results
 * panel's outer composite; other traversal details are ignored.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class EscapeKeyListener implements TraverseListener {
	private ResultsPanel owner;

	EscapeKeyListener(final ResultsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void keyTraversed(final TraverseEvent event) {
		if (event.detail == SWT.TRAVERSE_ESCAPE) {
			this.owner.context.showResults();
		}
	}
}
