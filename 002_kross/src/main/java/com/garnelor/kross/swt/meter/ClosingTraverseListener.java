package com.garnelor.kross.swt.meter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Escape pressed inside the view calls showResultPage on the enclosing page.
 */
final class ClosingTraverseListener implements TraverseListener {
	
	private PageResultsView owner;
	
	ClosingTraverseListener(PageResultsView owner){
		this.owner = owner;
	}

	public final void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_ESCAPE) {
			owner.context.showResultPage();
			// as the footer's list button: the header and the detail panel leave the result's details
			owner.context.application.updateInfoPanel(true);
			owner.context.application.updateDetailPanel(true);
		}
	}
}
