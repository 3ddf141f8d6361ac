/*
 * Sizes air at 10 bar and 5000 kg/h against every meter of the mass principle and calls
 * CoreUtils.computeRange on each result. Results whose worst severity is error must get no range
 * for either the nominal or the maximal range type. Every other result must get a range. The final
 * count fixes how many results end in error.
 */
package com.garnelor.kross.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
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
import com.garnelor.kross.sizing.AllMeters;

import org.junit.jupiter.api.Test;

class ErrorResultRangeTest {

	@Test
	void theErrorResultsOfAirOnCoriolisHaveNoChartRangeAndTheOthersHaveOne() {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.MASS);
		// fluidStateFor returns the air model held by the context. Setting its pressure changes
		// the state that the sizing reads.
		FluidModel air = context.fluidStateFor(FluidType.AIR);
		for (CalculablePhysicalAttribute attribute : air.getAttributes()) {
			if (attribute.getPhysicalAttribute().getType() == PhysicalAttributeType.PRESSURE) {
				context.setValue(air, attribute, 10.0);
			}
		}
		// A mass flow of 5000 kg/h, built in the context by AllMeters.flow.
		FlowDefinition flow = AllMeters.flow(context, UnitType.FLOW_KG_H, FlowType.mass, 5000.0);

		// Counts the results with error severity, checked against a fixed total at the end.
		int errors = 0;
		for (Object o : AllMeters.size(context, air, flow)) {
			SizingResult result = (SizingResult) o;
			// the details page asks for its chart range with the nominal choice first
			Range range = CoreUtils.computeRange(result, flow, RangeType.nominal);
			if (result.getWorstSeverity() == MessageSeverity.error) {
				errors++;
				assertNull(range, result.getMeterShortIdentifier());
				// The maximal range type must also give null for an error result.
				assertNull(CoreUtils.computeRange(result, flow, RangeType.maximal), result.getMeterShortIdentifier());
			} else {
				// Any result below error severity must have a nominal range.
				assertNotNull(range, result.getMeterShortIdentifier());
			}
		}
		// the OPTIBATCH and OPTIGAS rows, red in the list
		assertEquals(8, errors);
	}
}
