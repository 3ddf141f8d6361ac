/*
 * Keeps the converter in step with one fluid attribute control on the page. When the control's
 * value or unit changes, it reruns the owner's calculation for that attribute type and refreshes
 * the converted flow through updateFlowValue.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.widgets.Control;

/**
 * Recalculates the converter when the value or unit of a fluid attribute changes.
 */
final class AttributeChangeListener implements UnitListener {

	private PhysicalAttributeType attributeType;
	private ValueChainControl control;
	private UnitConverterComposite owner;

	AttributeChangeListener(UnitConverterComposite owner, PhysicalAttributeType attType, ValueChainControl actualChain) {
		this.owner = owner;
		this.attributeType = attType;
		this.control = actualChain;
	}
	
	@Override
	public final void onValueChanged(Double value, Control source) {
		// A value change passes false as the last argument to calculate and refreshes the mirrored
		// converter control; a unit change passes true and leaves that control alone.
		try {
			owner.model.calculate(owner.unitModel, attributeType, false);
			control.updateValues();
			owner.updateFlowValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void unitChanged(Unit unit) {
		try {
			owner.model.calculate(owner.unitModel, attributeType, true);
			owner.updateFlowValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
