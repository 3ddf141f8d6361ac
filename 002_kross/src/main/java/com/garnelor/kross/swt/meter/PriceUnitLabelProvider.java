package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.wrapper.FatUnit;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows the name of a price unit of the energy efficiency panel.
 */
final class PriceUnitLabelProvider extends LabelProvider {

	PriceUnitLabelProvider(EnergyEfficiencyPanel owner) {
	}

	@Override
	public final String getText(Object element) {
		if (element instanceof FatUnit) {
			return ((FatUnit) element).getName();
		}
		return super.getText(element);
	}
}
