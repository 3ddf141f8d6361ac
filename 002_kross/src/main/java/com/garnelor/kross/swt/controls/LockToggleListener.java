package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.calculation.InputState;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Toggles a value between locked (calculated) and manually unlocked (entered) when its lock
 * button is pressed. The button is disabled in the other states.
 */
final class LockToggleListener extends SelectionAdapter {

	private ValueChainControl chainControl;

	private Button button;

	LockToggleListener(ValueChainControl chainControl, Button button) {
		this.chainControl = chainControl;
		this.button = button;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {
		ValueControlData vcd = (ValueControlData) button.getData("valueControlData");
		InputState state = vcd.attribute.getInputState();
		if (state == InputState.locked) {
			chainControl.applyInputState(button, InputState.manually_unlocked, vcd.value, vcd.attribute);
		} else if (state == InputState.manually_unlocked) {
			chainControl.applyInputState(button, InputState.locked, vcd.value, vcd.attribute);
		}
	}
}
