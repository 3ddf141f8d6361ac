/*
 * ValueChainControl for TEMPERATURE; the style argument is ignored and SWT.NONE is passed.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class TemperatureControl extends ValueChainControl {
	public TemperatureControl(Composite parent, int style) {
		super(parent, SWT.NONE, PhysicalAttributeType.TEMPERATURE);
	}
}
