package com.garnelor.kross.swt.meter;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

/**
 * Takes the currency typed into the editable currency combo; the shown costs carry it.
 */
final class ComboTextListener implements ModifyListener {

	private EnergyEfficiencyPanel owner;

	ComboTextListener(EnergyEfficiencyPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void modifyText(ModifyEvent e) {
		// Changes made while the panel fills its widgets are not user input.
		if (!owner.updating)
			return;
		owner.efficiencyData.setEnergyPriceCurrency(((Combo) e.widget).getText());
		owner.updateValues();
	}
}
