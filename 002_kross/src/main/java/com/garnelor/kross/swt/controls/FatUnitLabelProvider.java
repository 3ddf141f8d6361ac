/*
 * Labels FatUnit elements with their name and leaves any other element to LabelProvider's default
 * text.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.wrapper.FatUnit;

import org.eclipse.jface.viewers.LabelProvider;

final class FatUnitLabelProvider extends LabelProvider {

	FatUnitLabelProvider(UnitConverterComposite converter) {		
	}
	
	@Override
	public final String getText(Object element) {
		if(element instanceof FatUnit) {
			FatUnit fatUnit = (FatUnit)element;
			return fatUnit.getName();
		}
		
		return super.getText(element);
	}
}
