package com.garnelor.kross.swt.controls;

import org.eclipse.swt.widgets.Control;

/**
 * Implementing classes inform about a value change event to a control.
 * 
 */
public interface ValueUpdateHandler {

	/**
	 * Something happened that caused change of the value.
	 * 
	 * @param value the new value
	 * @param issuer the control that caused the change
	 */
	void onValueChanged(Double value, Control issuer);
}
