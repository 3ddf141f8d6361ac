/*
 * Recomputes the view's tile sizes on each selection event from the scroller's vertical bar.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class VerticalBarListener implements Listener {
	private MeasuringPrincipleView view;

	VerticalBarListener(MeasuringPrincipleView view) {
		this.view = view;
	}

	@Override
	public final void handleEvent(Event event) {
		this.view.relayout();
	}
}
