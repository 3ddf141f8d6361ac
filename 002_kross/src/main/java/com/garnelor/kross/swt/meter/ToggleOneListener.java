/*
 * Copies a check button's state into the model data's second flag. It then rebuilds the filters
 * before the table, so the table is built against the updated filter choices.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

final class ToggleOneListener implements SelectionListener {

	@Override
	public final void widgetSelected(SelectionEvent event) {
		Button button = (Button) event.widget;
		owner.host.application.getModelData().setSecond(button.getSelection());
		owner.rebuildFilters(false);
		owner.rebuildTable();
	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent event) {
	}

	private SizingResultsComposite owner;

	ToggleOneListener(SizingResultsComposite owner) {
		this.owner = owner;
	}
}
