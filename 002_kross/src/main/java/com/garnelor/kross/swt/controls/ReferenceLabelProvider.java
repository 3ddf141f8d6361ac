/*
 * Supplies the combo item text for PressureReferenceCombo: a reference type is looked up in the
 * combo's labels map and shown as the resource's current text, and any other element gets the
 * default LabelProvider text.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.types.PressureReferenceType;

import org.eclipse.jface.viewers.LabelProvider;

final class ReferenceLabelProvider extends LabelProvider {

	private PressureReferenceCombo combo;
	
	ReferenceLabelProvider(PressureReferenceCombo aCombo) {
		super();
		combo = aCombo;
	}
	
	@Override
	public final String getText(Object element) {
		if (element instanceof PressureReferenceType) {
			LanguageResource resource = (LanguageResource) combo.labels.get((PressureReferenceType) element);
			// Each reference shown must have an entry in labels from fillReferenceItems, otherwise
			// resource is null.
			return (String) resource.getCurrentResource();
		}
		return super.getText(element);
	}
}
