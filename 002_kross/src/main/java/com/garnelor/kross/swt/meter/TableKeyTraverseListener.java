/*
 * Shows the current sizing's result when Return is pressed in the results table, but only if a row
 * is selected, that is, when the selection index is not -1.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class TableKeyTraverseListener implements TraverseListener {

	public final void keyTraversed(TraverseEvent event) {
		if (event.detail == SWT.TRAVERSE_RETURN
				&& owner.table.getSelectionIndex() != -1)
			owner.showResult(owner.host.getApplication().getSizing());
	}

	private SizingResultsComposite owner;

	TableKeyTraverseListener(SizingResultsComposite owner) {
		this.owner = owner;
	}
}
