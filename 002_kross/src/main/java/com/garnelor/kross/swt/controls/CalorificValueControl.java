package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Value chain control for the calorific value, always created with SWT.NONE.
 */
public final class CalorificValueControl extends ValueChainControl {

	public CalorificValueControl(Composite parent, int style) {
		super(parent, SWT.NONE, PhysicalAttributeType.CALORIFIC_VALUE);
	}

}
