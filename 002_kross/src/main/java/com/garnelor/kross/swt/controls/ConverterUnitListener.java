/*
 * Records the unit chosen for one attribute in the converter's saved selection, keyed by the
 * attribute's type and storing the new unit's type; value change notifications are ignored.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.Unit;

import org.eclipse.swt.widgets.Control;

final class ConverterUnitListener implements UnitListener {

	private CalculablePhysicalAttribute attributeValue;
	private UnitConverterComposite converter;
	
	ConverterUnitListener(UnitConverterComposite converter, CalculablePhysicalAttribute attribute) {
		this.converter = converter;
		this.attributeValue = attribute;
	}
	
	@Override
	public final void unitChanged(Unit unit) {
		// The key comes from the attribute given at construction, not from the unit.
		converter.savedSelection.putAttributeUnit(attributeValue.getPhysicalAttribute().getType(), unit.getType());
		System.out.println(unit.getType());
	}

	@Override
	public final void onValueChanged(Double value, Control source) { }

}
