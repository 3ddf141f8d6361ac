package com.garnelor.kross.swt.controls;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

/**
 * Unregisters the forwarding listener object from the combo if 
 * the combo gets disposed.
 */
final class ComboSelectionDetacher implements DisposeListener {

	/**
	 * The combo to detach from; it must be a Combo or the cast fails.
	 */
	private Control control;
	private SelectionListener listener;

	ComboSelectionDetacher(UnitConverterComposite aConverter, Control aControl, SelectionListener aListener) {
		control = aControl;
		listener = aListener;
	}

	/**
	 * May fire after the combo itself is gone, hence the disposed check.
	 */
	public final void widgetDisposed(DisposeEvent e) {
		// control might have been disposed before
		if (!control.isDisposed()) {
			((Combo)control).removeSelectionListener(listener);
		}
	}

}
