/*
 * Checks that, once a mass-principle context is initialized, a meter with needed parameters
 * exposes them as variables with their defaults, and a meter without them exposes none. The
 * context is built in the order the other tests use: a null constructor argument, then the
 * configuration, then initialize with the principle. Only after that is the measuring device
 * available.
 */
package com.garnelor.kross.coriolis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.model.lean.AttributeResult;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.ResultBase;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.event.ConversionContext;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The needed parameters of a meter (sheets "Parameters" and "&lt;id&gt; - Needed Parameters") are
 * what the Fluid page shows in its parameter column.
 */
class MeterParametersTest {

	@Test
	void onlyMetersWithNeededParametersGetThemWithTheirDefault() {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.MASS);
		MeasuringDevice device = context.getMeasuringDevice();

		// om1000s must have exactly one variable: a valid length attribute named
		// process_pipe_diameter whose default is 50.0 in millimetres.
		List<ResultBase> parameters = device.getMeter("om1000s").getVariables();
		assertEquals(1, parameters.size());
		// The cast holds only if the variable is an AttributeResult; any other ResultBase fails
		// with a ClassCastException rather than an assertion.
		AttributeResult diameter = (AttributeResult) parameters.get(0);
		assertEquals("process_pipe_diameter", diameter.getName());
		assertEquals(PhysicalAttributeType.LENGTH, diameter.getAttributeType());
		assertTrue(diameter.isValid());
		PhysicalAttribute value = (PhysicalAttribute) diameter.getValue();
		assertEquals(50.0, value.getValue());
		assertEquals(UnitType.LENGTH_MM, value.getUnit().getType());

		// A meter without needed parameters yields null, not an empty list, so callers must check
		// for null.
		assertNull(device.getMeter("om2000s").getVariables());
	}
}
