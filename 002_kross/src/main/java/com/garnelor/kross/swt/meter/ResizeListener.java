/*
 * Recomputes the view's tile sizes whenever the scrolled area it is attached to is resized.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

final class ResizeListener extends ControlAdapter {
	private MeasuringPrincipleView view;

	ResizeListener(MeasuringPrincipleView view) {
		this.view = view;
	}

	public final void controlResized(ControlEvent evt) {
		this.view.relayout();
	}
}
