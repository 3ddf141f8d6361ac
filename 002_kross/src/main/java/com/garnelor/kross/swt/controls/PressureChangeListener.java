/*
 * On refresh, copies the pressure attribute's reference into the converter's saved selection;
 * unlike the density case, nothing else is recomputed.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;

final class PressureChangeListener implements RefreshListener {

	private CalculablePhysicalAttribute attributeValue;
	private UnitConverterComposite converter;
	
	PressureChangeListener(UnitConverterComposite converter, CalculablePhysicalAttribute attribute) {
		this.converter = converter;
		this.attributeValue = attribute;
	}
	
	@Override
	public final void refresh() { 		
		// The cast requires the wrapped physical attribute to be a PressureAttribute.
		converter.savedSelection.setPressureReference(
			((PressureAttribute)attributeValue.getPhysicalAttribute()).getReference()
		);
	}
}
