/*
 * Relays out the meter page each time its scroller is resized, so tile widths and the scroll range
 * follow the new client area.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

final class MeterPageResizeListener extends ControlAdapter {

	private MeterPage page;

	MeterPageResizeListener(MeterPage page) {
		this.page = page;
	}

	@Override
	public final void controlResized(ControlEvent e) {
		page.relayout();
	}
}
