package com.garnelor.kross.swt.controls;

/**
 * Told after a control has passed a change of its values or reference on to the calculator.
 */
public interface RefreshListener {

	void refresh();
}
