package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.controls.DecimalText;
import com.garnelor.kross.swt.controls.ValueUpdateHandler;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Takes the energy price typed into the panel and recalculates the yearly costs.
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
		recalculate(owner, issuer, false);
	}

	/**
	 * Solves the varying process data if asked, recalculates the costs and shows all values again.
	 * Without a price or a mean flow no cost can be computed, so the cleared results are shown.
	 * The field being typed in keeps the text as typed (showing its value again would turn "3."
	 * into "3").
	 */
	static void recalculate(EnergyEfficiencyPanel owner, Control issuer, boolean solveUnknowns) {
		DecimalText field = (DecimalText) issuer;
		String typed = field.getText();
		Point selection = field.getSelection();
		if (solveUnknowns)
			owner.solveUnknowns();
		if (owner.efficiencyData.getEnergyPrice() != null && owner.efficiencyData.getFlowRateMeanPercent() != null)
			owner.calculateFlow(true);
		else
			owner.updateValues();
		owner.updating = false;
		field.setText(typed);
		field.setSelection(selection);
		owner.updating = true;
	}
}
