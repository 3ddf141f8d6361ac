package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.controls.ValueUpdateHandler;

import org.eclipse.swt.widgets.Control;

/**
 * Takes the mean flow in percent typed into the panel and recalculates the yearly costs.
 */
final class SecondValueListener implements ValueUpdateHandler {

	private EnergyEfficiencyPanel owner;

	SecondValueListener(EnergyEfficiencyPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onValueChanged(Double value, Control issuer) {
		// Changes made while the panel fills its widgets are not user input.
		if (!owner.updating)
			return;
		owner.efficiencyData.setFlowRateMeanPercent(value);
		FirstValueListener.recalculate(owner, issuer, false);
	}
}
