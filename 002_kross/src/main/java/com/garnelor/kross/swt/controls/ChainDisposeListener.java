/*
 * When the widget it is registered on is disposed, it detaches a UnitListener from a
 * ValueChainControl.
 */
package com.garnelor.kross.swt.controls;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class ChainDisposeListener implements DisposeListener {

	private ValueChainControl control;
	private UnitListener listener;

	ChainDisposeListener(UnitConverterComposite compo, ValueChainControl control, UnitListener listener) {
		this.control = control;
		this.listener = listener;		
	}
	
	public final void widgetDisposed(DisposeEvent event) {
		// Skipped once the chain control itself is already disposed.
		if(!control.isDisposed()) {
			control.removeListener(listener);
		}
	}
}
