package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Value chain control for the dry factor, always created with SWT.NONE.
 */
public final class DryFactorControl extends ValueChainControl {

	public DryFactorControl(Composite parent, int style) {
		super(parent, SWT.NONE, PhysicalAttributeType.DRY_FACTOR);
		// The attribute has no unit, so no unit combo is shown.
		unitSelectable = false;
	}

}
