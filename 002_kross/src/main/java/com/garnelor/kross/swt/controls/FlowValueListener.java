/*
 * Recomputes the converter's flow value on any value or unit change, and sends a StatusException
 * to handleException.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.status.StatusException;

import org.eclipse.swt.widgets.Control;

final class FlowValueListener implements UnitListener {
	
	private UnitConverterComposite converter;
	
	FlowValueListener(UnitConverterComposite aConverter) {
		converter = aConverter;
	}

	@Override
	public final void onValueChanged(Double value, Control issuer) {
		try {
			converter.updateFlowValue();
		} catch (StatusException e) {
			converter.handleException(e);
		}
	}

	@Override
	public final void unitChanged(Unit unit) {
		// The new unit is ignored, and both arguments are null because onValueChanged only
		// triggers the recomputation.
		onValueChanged(null, null);
	}

}
