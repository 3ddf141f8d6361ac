/*
 * Keeps the application's supported-meters list in step with the selected state of a meter tile
 * each time a tile reports a selection.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

import com.garnelor.kross.swt.controls.HighlightComposite;

final class MeterSelectionListener implements SelectionListener {

	private MeterPage page;

	MeterSelectionListener(MeterPage page) {
		this.page = page;
	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent e) {
		// nothing
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {

		// The cast holds because this listener is added only to HighlightComposite tiles carrying
		// a "meterId".
		HighlightComposite selectionText = (HighlightComposite) e.widget;
		String id = (String) selectionText.getData("meterId");

		if (selectionText.isSelected()) {
			// Adding only when the id is missing keeps the list free of duplicates.
			if (!page.application.getSupportedMeters().contains(id)) {
				page.application.getSupportedMeters().add(id);
				page.application.refreshAll();
			}

		} else {
			// Every copy of the id is removed; each removal also clears the meter features and
			// refreshes the application.
			while (page.application.getSupportedMeters().contains(id)) {
				page.application.getSupportedMeters().remove(id);
				page.application.getMeterFeatures().clear();
				page.application.refreshAll();
			}
		}
	}
}
