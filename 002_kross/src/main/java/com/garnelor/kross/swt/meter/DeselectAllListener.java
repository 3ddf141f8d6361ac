/*
 * Clears the selected state of every meter tile when the page's deselect-all button is pressed.
 * Tiles are found by walking the page's shared container, and focus is handed back to the page
 * afterwards.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

import com.garnelor.kross.swt.controls.HighlightComposite;

final class DeselectAllListener implements SelectionListener {

	private MeterPage page;

	DeselectAllListener(MeterPage page) {
		this.page = page;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {

		for (Control child : page.container.getChildren())
			if (child instanceof HighlightComposite) {
				HighlightComposite sc = (HighlightComposite) child;
				sc.setSelected(false);
			}

		// The page gives focus to the first tile that is still selected and returns false when
		// none is.
		page.setFocus();

	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent e) {
		// nothing
	}
}
