package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Value chain control for the compressibility factor, always created with SWT.NONE.
 */
public final class CompressibilityFactorControl extends ValueChainControl {

	public CompressibilityFactorControl(Composite parent, int style) {
		super(parent, SWT.NONE, PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
		// The attribute has no unit, so no unit combo is shown.
		unitSelectable = false;
	}

}
