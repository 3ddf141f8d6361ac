/*
 * On refresh, copies the density attribute's reference into the converter's saved selection and
 * then recomputes the norm-conditions flag from the converter's model.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.DensityAttribute;

final class DensityChangeListener implements RefreshListener {

	private CalculablePhysicalAttribute attributeValue;
	private UnitConverterComposite converter;
	
	DensityChangeListener(UnitConverterComposite converter, CalculablePhysicalAttribute attribute) {
		this.converter = converter;
		this.attributeValue = attribute;
	}
	
	@Override
	public final void refresh() { 
		// The cast requires the wrapped physical attribute to be a DensityAttribute.
		converter.savedSelection.setDensityReference(
			((DensityAttribute)attributeValue.getPhysicalAttribute()).getReference()
		);
		converter.normConditions.setValue(converter.model.isNormFlow(converter.unitModel, converter.attributeModel));
	}
}
