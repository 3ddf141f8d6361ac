/*
 * Supplies combo labels for calculation types by looking each one up in the owning
 * ValueChainControl's typeLabels map and returning its current-language text.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;

import org.eclipse.jface.viewers.LabelProvider;

final class CalculationTypeLabelProvider extends LabelProvider {

	private ValueChainControl chainControl;
	
	CalculationTypeLabelProvider(ValueChainControl chainControl) {
		this.chainControl = chainControl;
	}
	
	@Override
	public final String getText(Object element) {
		if(element instanceof PhysicalAttributeCalculationType) {
			PhysicalAttributeCalculationType type = (PhysicalAttributeCalculationType)element;
			LanguageResource lr = (LanguageResource)chainControl.typeLabels.get(type);
			return (String)lr.getCurrentResource();
		}
		
		// Other elements fall back to LabelProvider's default text, the element's toString.
		return super.getText(element);
	}
}
