package com.garnelor.kross.swt.controls;

import java.util.Iterator;

import org.eclipse.swt.widgets.Control;

/**
 * Copies a value typed into a read-only value's text into the chain's other values, which then
 * cannot be edited themselves.
 */
final class TextSyncListener implements ValueUpdateHandler {

	private ValueChainControl chainControl;

	TextSyncListener(ValueChainControl chainControl) {
		this.chainControl = chainControl;
	}

	@Override
	public final void onValueChanged(Double value, Control issuer) {
		for (Iterator it = chainControl.valueControls.iterator(); it.hasNext();) {
			ValueControlData vcd = (ValueControlData) it.next();
			if (!vcd.readOnly) {
				vcd.textControl.setValue(value);
				chainControl.applyValue(value, vcd.value, vcd.attribute);
			}
		}
	}
}
