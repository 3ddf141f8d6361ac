/*
 * Marks every meter tile as selected when the page's select-all button is pressed. Tiles are found
 * by walking the page's shared container, and focus then moves to the first selected tile.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

import com.garnelor.kross.swt.controls.HighlightComposite;

final class SelectAllListener implements SelectionListener {

	private MeterPage page;

	SelectAllListener(MeterPage page) {
		this.page = page;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {

		// Only HighlightComposite children are tiles, so any other control is skipped.
		for (Control child : page.container.getChildren())
			if (child instanceof HighlightComposite) {
				HighlightComposite sc = (HighlightComposite) child;
				sc.setSelected(true);
			}

		page.setFocus();

	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent e) {
		// nothing
	}
}
