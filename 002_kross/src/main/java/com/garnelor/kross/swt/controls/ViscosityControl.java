package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Value chain control for viscosity, always created with SWT.NONE.
 */
public final class ViscosityControl extends ValueChainControl {

	public ViscosityControl(Composite parent, int style) {
		super(parent, SWT.NONE, PhysicalAttributeType.VISCOSITY);
	}

}
