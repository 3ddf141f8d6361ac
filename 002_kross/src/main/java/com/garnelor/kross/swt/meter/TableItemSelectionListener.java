/*
 * When a results table row is selected, takes the SizingResult stored on that row under
 * "sizingResult", makes it the application's selected result, and refreshes the whole application.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.SizingResult;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableItem;

final class TableItemSelectionListener implements SelectionListener {

	@Override
	public final void widgetDefaultSelected(SelectionEvent event) {
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		int i = owner.table.getSelectionIndex();
		TableItem item = owner.table.getItem(i);
		SizingResult sizingResult = (SizingResult) item
				.getData("sizingResult");
		owner.host.getApplication().setSelectedSizingResult(
				sizingResult);
		// refreshAll comes after setSelectedSizingResult so that the views redraw with the new
		// selection.
		owner.host.getApplication().refreshAll();

	}
	private SizingResultsComposite owner;

	TableItemSelectionListener(SizingResultsComposite owner) {
		this.owner = owner;
	}
}
