package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.controls.ValueUpdateHandler;

import org.eclipse.swt.widgets.Control;

/**
 * Takes the varying pressure typed into the panel, solves the varying process data for it and
 * recalculates the uncertainty and the costs.
 */
final class FourthValueListener implements ValueUpdateHandler {

	private EnergyEfficiencyPanel owner;

	FourthValueListener(EnergyEfficiencyPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onValueChanged(Double value, Control issuer) {
		// Changes made while the panel fills its widgets are not user input.
		if (!owner.updating)
			return;
		owner.efficiencyData.setVaryingPressure(value);
		FirstValueListener.recalculate(owner, issuer, true);
	}
}
