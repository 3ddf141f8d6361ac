/*
 * Abstract SWT composite tied to one PhysicalAttributeType, which is fixed at construction and
 * read through getAttributeType. Subclasses refresh their widgets and negotiate widths. The
 * ConversionContext is passed in afterwards through setCalculator rather than the constructor.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AttributeControl extends Composite {

	protected Logger logger = LoggerFactory.getLogger(AttributeControl.class);

	protected final PhysicalAttributeType attributeType;

	/**
	 * Stays null until setCalculator is called, so subclasses that read it need it set first.
	 */
	protected ConversionContext calculator;

	public AttributeControl(Composite parent, int style, PhysicalAttributeType attributeType) {
		super(parent, style);

		this.attributeType = attributeType;
	}

	public final PhysicalAttributeType getAttributeType() {
		return attributeType;
	}
		
	public abstract void updateValues();
	
	public abstract int getPreferredWidth();

	public abstract void setMeasuredWidth(int width);
	
	public final void setCalculator(ConversionContext calculator) {
		this.calculator = calculator;
	}
}
