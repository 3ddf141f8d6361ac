package com.garnelor.kross.sizing;

import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The tests' way to the sizing that the Results page runs: a flow against every meter of the context's principle. */
public final class AllMeters {

	private AllMeters() {
	}

	/** a nominal flow with no flow range, as the Fluid page hands it on */
	public static FlowDefinition flow(ConversionContext context, UnitType unit, FlowType flowType, double value) {
		FlowAttribute nominal = (FlowAttribute) PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE,
				context.getUnitConverter().getUnit(unit), value);
		nominal.setFlowType(flowType);
		FlowDefinition flow = new FlowDefinition();
		flow.setNominalFlow(new CalculablePhysicalAttribute(context.getConverter().convert(nominal)));
		flow.setFlowRange(new Range());
		return flow;
	}

	/** the results of the fluid and flow for every meter of the context's principle */
	public static List size(ConversionContext context, FluidModel fluid, FlowDefinition flow) {
		MeasuringDevice device = context.getMeasuringDevice();
		List ids = new ArrayList();
		for (Object meter : device.getAttributes()) {
			ids.add(((Meter) meter).getId());
		}
		return device.computeAttributes(null, fluid, null, flow, ids, new HashMap(), new HashMap());
	}
}
