/*
 * Gives a chain's unit combo its entry texts: a FatUnit shows its name, and any other element gets
 * the default label provider text.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.wrapper.FatUnit;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows unit names in a chain's unit combo.
 */
final class UnitLabelProvider extends LabelProvider {

	UnitLabelProvider(ValueChainControl chainControl) {
	}

	@Override
	public final String getText(Object element) {
		if(element instanceof FatUnit) {
			FatUnit fatUnit = (FatUnit)element;
			return fatUnit.getName();
		}

		// Elements that are not FatUnit, null included, fall back to LabelProvider's default text.
		return super.getText(element);
	}
}
