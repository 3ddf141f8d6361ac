package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.widgets.Composite;

/**
 * A text field that allows the display and input of molecular weight.
 */
public final class MolWeightField extends ValueChainControl {

	public MolWeightField(Composite composite, int style) {
		// The caller's style bits are not passed on; the superclass always gets style 0.
		super(composite, 0, PhysicalAttributeType.MOL_WEIGHT);
	}
	
}
