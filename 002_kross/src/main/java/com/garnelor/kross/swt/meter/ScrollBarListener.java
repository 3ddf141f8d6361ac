/*
 * Relays out the meter page on each vertical scroll bar event of its scroller.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ScrollBarListener implements Listener {

	private MeterPage page;

	ScrollBarListener(MeterPage page) {
		this.page = page;
	}

	@Override
	public final void handleEvent(Event event) {
		page.relayout();
	}
}
