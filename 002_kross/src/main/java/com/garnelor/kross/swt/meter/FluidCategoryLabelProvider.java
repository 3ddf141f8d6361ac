package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.types.FluidCategory;

import org.eclipse.jface.viewers.LabelProvider;

final class FluidCategoryLabelProvider extends LabelProvider {

	@Override
	public final String getText(Object element) {
		// FluidCategory values get localized text from the configuration's resource bundle; other
		// elements use the default label.
		if (element instanceof FluidCategory) {
			ApplicationConfiguration configuration = panel.application.getController().getConfiguration();
			return ApplicationConfiguration.getEnumText(
					configuration.getMessageBundle(),
					(FluidCategory) element);

		}
		return super.getText(element);
	}

	private FluidPage panel;

	FluidCategoryLabelProvider(FluidPage panel) {
		this.panel = panel;
	}
}
