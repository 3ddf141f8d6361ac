package com.garnelor.kross.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.swt.meter.RangeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class ErrorResultRangeTest {

	@Test
	void theErrorResultsOfAirOnCoriolisHaveNoChartRangeAndTheOthersHaveOne() {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.MASS);
		FluidModel air = context.fluidStateFor(FluidType.AIR);
		for (CalculablePhysicalAttribute attribute : air.getAttributes()) {
			if (attribute.getPhysicalAttribute().getType() == PhysicalAttributeType.PRESSURE) {
				context.setValue(air, attribute, 10.0);
			}
		}
		FlowAttribute nominal = (FlowAttribute) PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE,
				context.getUnitConverter().getUnit(UnitType.FLOW_KG_H), 5000.0);
		nominal.setFlowType(FlowType.mass);
		FlowDefinition flow = new FlowDefinition();
		flow.setNominalFlow(new CalculablePhysicalAttribute(context.getConverter().convert(nominal)));
		flow.setFlowRange(new Range());
		MeasuringDevice device = context.getMeasuringDevice();
		List ids = new ArrayList();
		for (Object meter : device.getAttributes()) {
			ids.add(((Meter) meter).getId());
		}

		int errors = 0;
		for (Object o : device.computeAttributes(null, air, null, flow, ids, new HashMap(), new HashMap())) {
			SizingResult result = (SizingResult) o;
			// the details page asks for its chart range with the nominal choice first
			Range range = CoreUtils.computeRange(result, flow, RangeType.nominal);
			if (result.getWorstSeverity() == MessageSeverity.error) {
				errors++;
				assertNull(range, result.getMeterShortIdentifier());
				assertNull(CoreUtils.computeRange(result, flow, RangeType.maximal), result.getMeterShortIdentifier());
			} else {
				assertNotNull(range, result.getMeterShortIdentifier());
			}
		}
		// the OPTIBATCH and OPTIGAS rows, red in the list
		assertEquals(8, errors);
	}
}
