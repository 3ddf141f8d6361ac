/*
 * Labels flow types with text from the converter's message bundle.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.FlowType;

import org.eclipse.jface.viewers.LabelProvider;

final class FlowTypeLabelProvider extends LabelProvider {

	private UnitConverterComposite converter;
	
	FlowTypeLabelProvider(UnitConverterComposite converter) {
		this.converter = converter;
	}
	
	@Override
	public final String getText(Object element) {
		FlowType fat = (FlowType) element;
		// The key is "flowType." plus the enum's toString, and every element is cast to FlowType
		// with no other case.
		return converter.fluidState.getConfiguration().getMessageBundle().getString("flowType." + fat); 
	}
}
