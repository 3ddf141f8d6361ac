package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Value chain control for concentration, always created with SWT.NONE.
 */
public final class ConcentrationControl extends ValueChainControl {

	public ConcentrationControl(Composite parent, int style) {
		super(parent, SWT.NONE, PhysicalAttributeType.CONCENTRATION);
		// The attribute has no unit, so no unit combo is shown.
		unitSelectable = false;
	}

}
