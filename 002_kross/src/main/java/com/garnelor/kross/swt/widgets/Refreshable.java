package com.garnelor.kross.swt.widgets;

/**
 * Lets callers refresh a component's widgets without knowing its type.
 */
public interface Refreshable {

	/**
	 * Refreshes the widgets of the implementor. 
	 */
	public void refresh();
}
