/*
 * Labels AggregateType entries through the application's message bundle, which is looked up on
 * each call through the page's controller configuration. Any other element falls back to the JFace
 * default text.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.types.AggregateType;

import org.eclipse.jface.viewers.LabelProvider;

final class AggregateTypeLabelProvider extends LabelProvider {

	@Override
	public final String getText(Object element) {
		if (element instanceof AggregateType) {
			ApplicationConfiguration configuration = panel.application.getController().getConfiguration();
			return ApplicationConfiguration.getEnumText(
					configuration.getMessageBundle(),
					(AggregateType) element);

		}
		return super.getText(element);
	}

	private FluidPage panel;

	AggregateTypeLabelProvider(FluidPage panel) {
		this.panel = panel;
	}
}
