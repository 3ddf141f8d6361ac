package com.garnelor.kross.swt.controls;

import org.eclipse.swt.widgets.Control;

/**
 * Passes a value typed into one of the chain's texts to the calculator, for the value the text
 * belongs to.
 */
final class ValueChangeListener implements ValueUpdateHandler {

	private ValueChainControl chainControl;

	ValueChangeListener(ValueChainControl chainControl) {
		this.chainControl = chainControl;
	}

	@Override
	public final void onValueChanged(Double value, Control issuer) {
		ValueControlData vcd = (ValueControlData) issuer.getData("valueControlData");
		chainControl.applyValue(value, vcd.value, vcd.attribute);
	}
}
