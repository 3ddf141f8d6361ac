/*
 * ValueChainControl for SPECIFIC_ENTHALPY; the style argument is ignored and SWT.NONE is used.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class SpecificEnthalpyControl extends ValueChainControl {

	public SpecificEnthalpyControl(Composite parent, int style) {
		super(parent, SWT.NONE, PhysicalAttributeType.SPECIFIC_ENTHALPY);
	}

}
