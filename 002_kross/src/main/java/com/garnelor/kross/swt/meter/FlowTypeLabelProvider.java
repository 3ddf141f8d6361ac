/*
 * Supplies the display text for flow type elements in a JFace viewer, taking each name from the
 * message bundle of the owning page's application configuration and passing any other element to
 * the default LabelProvider text.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.types.FlowType;

import java.util.ResourceBundle;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider showing the localized name of a flow type.
 */
final class FlowTypeLabelProvider extends LabelProvider {

	FlowTypeLabelProvider(FluidPage page) {
		this.owner = page;
	}

	/*
	 * @org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public final String getText(Object o) {
		if(o instanceof FlowType) {
			final FlowType ft = (FlowType)o;
		
			// Without an application on the page no bundle can be reached, so the raw type name is
			// shown in square brackets.
			if(this.owner.application != null) {
				final ResourceBundle bundle = this.owner.application.getController().getConfiguration().getMessageBundle();
				
				// The key is "flowType." followed by the type's toString; ResourceBundle.getString
				// throws MissingResourceException when the bundle lacks that key.
				return bundle.getString("flowType." + ft);
			} else {
				return "[" + ft + "]";
			}
			
		} else {
			return super.getText(o);
		}
	}
	
	private FluidPage owner = null;
}
