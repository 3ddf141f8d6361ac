/*
 * Stores the RangeType that MailtoUris.getValue reads from the chosen radio button in the owning
 * panel and rescales its charts. Deselection events, which SWT radio buttons also send, are
 * ignored.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.swt.util.MailtoUris;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RangeTypeListener implements Listener {
	private ResultsPanel owner;

	RangeTypeListener(final ResultsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(final Event event) {
		if (!((Button) event.widget).getSelection()) {
			return;
		}
		this.owner.rangeType = (RangeType) MailtoUris.getValue((Button) event.widget);
		this.owner.updateCharts();
	}
}
