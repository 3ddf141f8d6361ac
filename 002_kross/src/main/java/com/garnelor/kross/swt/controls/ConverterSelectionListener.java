/*
 * Recomputes the converter's flow value whenever the observed widget is selected or
 * default-selected, and passes any StatusException to the converter's handleException so it does
 * not leave the SWT listener.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.status.StatusException;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class ConverterSelectionListener implements SelectionListener {
	private UnitConverterComposite converter;

	ConverterSelectionListener(UnitConverterComposite aConverter) {
		converter = aConverter;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {
		 try {
			converter.updateFlowValue();
		} catch (StatusException e1) {
			converter.handleException(e1);
		}
	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent e) {
		// The null event is harmless because widgetSelected never reads its argument.
		widgetSelected(null);
	}
}
