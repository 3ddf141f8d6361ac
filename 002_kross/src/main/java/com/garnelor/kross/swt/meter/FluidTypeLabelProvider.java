/*
 * Labels FluidType entries by resolving each type to a Fluid. Built-in types take their text from
 * the message bundle under "fluidType." plus the type name. Other types show the trimmed current
 * text of getName2. Elements that are not a FluidType use the JFace default.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.fluid.provider.CalculatorBase;
import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.types.FluidType;

import org.eclipse.jface.viewers.LabelProvider;

final class FluidTypeLabelProvider extends LabelProvider {

	@Override
	public final String getText(Object element) {
		if (element instanceof FluidType) {
			FluidService fluidService = panel.application.getController().getFluidService();
			try {
				Fluid fluid = fluidService.getFluid((FluidType) element);
				fluidService.isSupportedFluid(fluid);
				if(CalculatorBase.isBuiltInType(fluid.getFluidType())) {
					return panel.application.getController()
							.getConfiguration().getMessageBundle().getString(new StringBuilder("fluidType.").append(fluid.getFluidType().toString()).toString());
				} else {
					return ((String)fluid.getName2().getCurrentResource()).trim();					
				}
			} catch (StatusException e) {
				panel.application.getController().handleStatus(e,
						panel.application.getFluidState());
				return new StringBuilder("[").append(element.toString()).append("]").toString();
			}
		}
		return super.getText(element);
	}

	private FluidPage panel;

	FluidTypeLabelProvider(FluidPage panel) {
		this.panel = panel;
	}
}
