package com.garnelor.kross.swt.meter;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Takes the currency picked from the list of the currency combo; the shown costs carry it.
 */
final class StringSelectionListener implements ISelectionChangedListener {

	private EnergyEfficiencyPanel owner;

	StringSelectionListener(EnergyEfficiencyPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		// Changes made while the panel fills its widgets are not user input.
		if (!owner.updating)
			return;
		String currency = (String) ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (currency == null)
			return;
		owner.efficiencyData.setEnergyPriceCurrency(currency);
		owner.updateValues();
	}
}
