/*
 * Supplies the reference combo's item texts by looking each DensityReferenceType up in the owning
 * DensityControl's labels map, which buildControls fills, and showing that resource's current
 * string.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.types.DensityReferenceType;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows localized density reference names taken from the control's label map.
 */
final class DensityReferenceLabelProvider extends LabelProvider {

	private DensityControl control;

	DensityReferenceLabelProvider(DensityControl control) {
		this.control = control;
	}

	@Override
	public final String getText(Object element) {
		if (element instanceof DensityReferenceType) {
			LanguageResource resource = (LanguageResource) control.labels.get(element);
			return (String) resource.getCurrentResource();
		}
		// Other elements fall back to LabelProvider's default text.
		return super.getText(element);
	}
}
