/*
 * ValueChainControl for RATIO_OF_SPECIFIC_HEATS that ignores its style argument and turns unit
 * selection off after the super constructor has run.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class RatioOfSpecificHeatsControl extends ValueChainControl {

	public RatioOfSpecificHeatsControl(Composite parent, int style) {
		super(parent, SWT.NONE, PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS);
		unitSelectable = false;
	}

}
