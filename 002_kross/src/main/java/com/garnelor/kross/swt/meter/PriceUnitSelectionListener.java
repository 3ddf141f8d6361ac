package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.wrapper.FatUnit;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Takes the unit the energy price refers to (power, volume or mass) and recalculates the yearly
 * costs.
 */
final class PriceUnitSelectionListener implements ISelectionChangedListener {

	private EnergyEfficiencyPanel owner;

	PriceUnitSelectionListener(EnergyEfficiencyPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		// Changes made while the panel fills its widgets are not user input.
		if (!owner.updating)
			return;
		FatUnit unit = (FatUnit) ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (unit == null)
			return;
		owner.efficiencyData.setEnergyPriceUnit(unit);
		if (owner.efficiencyData.getEnergyPrice() != null && owner.efficiencyData.getFlowRateMeanPercent() != null)
			owner.calculateFlow(true);
		else
			owner.updateValues();
	}
}
