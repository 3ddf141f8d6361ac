package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.controls.ValueUpdateHandler;

import org.eclipse.swt.widgets.Control;

/**
 * Takes the energy price typed into the panel and recalculates the yearly costs. Without a price
 * (or a mean flow) no cost can be computed, so the cleared results are shown.
 */
final class FirstValueListener implements ValueUpdateHandler {

	private EnergyEfficiencyPanel owner;

	FirstValueListener(EnergyEfficiencyPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onValueChanged(Double value, Control issuer) {
		// Changes made while the panel fills its widgets are not user input.
		if (!owner.updating)
			return;
		owner.efficiencyData.setEnergyPrice(value);
		if (value != null && owner.efficiencyData.getFlowRateMeanPercent() != null)
			owner.calculateFlow(true);
		else
			owner.updateValues();
	}
}
