package com.garnelor.kross.swt.controls;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;

/**
 * Unregisters the forwarding listener object from the control.
 */
final class ControlDisposeListener implements DisposeListener {

	private Control control;
	private UnitListener listener;

	ControlDisposeListener(UnitConverterComposite aConverter, Control aControl, UnitListener aListener) {
		control = aControl;
		listener = aListener;
	}

	public final void widgetDisposed(DisposeEvent e) {
		// The control must be a DecimalText or a ValueChainControl; any other type fails the
		// cast.
		if (control instanceof DecimalText) {
			((DecimalText) control).removeListener(listener);
		} else {
			((ValueChainControl) control).removeListener(listener);
		}
	}
}
