/*
 * Exercises the ultrasonic principle from end to end. It covers the speed of sound of water as its
 * temperature changes, the calculation that supplies that speed, sizing results for a volume flow,
 * scoring of a speed of sound out of range, and validity after the value is emptied. A single
 * context, initialized once for the class, serves every test. Each test fetches its fluid state
 * from it with fluidStateFor, and sizes through AllMeters, which runs the flow against every meter
 * of the principle.
 */
package com.garnelor.kross.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.sizing.AllMeters;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UltrasonicDeviceTest {

	private static ConversionContext context;

	@BeforeAll
	static void selectUltrasonicPrinciple() {
		context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.ULTRASONIC);
	}

	private static double speedOfSound(FluidModel model) {
		return model.getAttribute(PhysicalAttributeType.SPEED_OF_SOUND).getPhysicalAttribute().getValue();
	}

	@Test
	void theSpeedOfSoundOfWaterFollowsItsTemperature() {
		FluidModel water = context.fluidStateFor(FluidType.WATER);
		// The default state is water at 20 °C, at about 1482.3. Raising the temperature to 50 °C
		// must move the value to about 1542.6, so the speed of sound follows the temperature
		// change.
		assertEquals(1482.3, speedOfSound(water), 0.1);
		context.setValue(water, water.getAttribute(PhysicalAttributeType.TEMPERATURE), Double.valueOf(50.0));
		assertEquals(1542.6, speedOfSound(water), 0.1);
	}

	@Test
	void waterGetsItsSpeedOfSoundFromTheTablesAlone() {
		// The fluid service must list exactly one calculation for water's speed of sound, the UFM
		// tables one; any second entry fails the equality.
		assertEquals(List.of(PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_UFM_TABLES), context.getFluidService()
				.getAttributeValues(PhysicalAttributeType.SPEED_OF_SOUND, context.fluidStateFor(FluidType.WATER).getFluid()));
	}

	private static List size(FluidModel fluid, double cubicMetresPerHour) {
		// The flow is a volume flow in m³/h; AllMeters.flow gives a nominal flow with no flow
		// range.
		return AllMeters.size(context, fluid, AllMeters.flow(context, UnitType.FLOW_M3_H, FlowType.volume, cubicMetresPerHour));
	}

	@Test
	void waterAt50CubicMetresPerHourGivesRangeAccuracyVelocityAndSpeedOfSound() {
		FluidModel water = context.fluidStateFor(FluidType.WATER);
		List results = size(water, 50.0);
		assertFalse(results.isEmpty());
		for (Object o : results) {
			SizingResult result = (SizingResult) o;
			assertNotNull(result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE));
			assertNotNull(result.findResultDetailByType(SizingResultDetailType.ACCURACY));
			List<Double> velocities = new ArrayList<>();
			// Only details whose payload is a PhysicalAttribute are collected. Exactly two such
			// values must remain, so the flow range and accuracy details must carry other types.
			for (Object d : result.getResultDetails()) {
				Object detail = ((SizingResultDetail) d).getDetail();
				if (detail instanceof PhysicalAttribute) {
					velocities.add(((PhysicalAttribute) detail).getValue());
				}
			}
			// velocity at nominal flow, then the speed of sound of water at 20 °C
			assertEquals(2, velocities.size());
			// Index 1 is the speed of sound, so the detail order matters: velocity first, speed of
			// sound second.
			assertEquals(1482.3, velocities.get(1), 0.1);
		}
	}

	@Test
	void aSpeedOfSoundOutsideTheMetersRangeIsNeverScoredAsAGoodResult() {
		FluidModel liquid = context.fluidStateFor(FluidType.CUSTOM_LIQUID);
		// On the custom liquid, 500 is set by hand as the speed of sound; every meter's score must
		// then be zero or below.
		context.setValue(liquid, liquid.getAttribute(PhysicalAttributeType.SPEED_OF_SOUND), Double.valueOf(500.0));
		List results = size(liquid, 5.0);
		assertFalse(results.isEmpty());
		for (Object o : results) {
			assertTrue(((SizingResult) o).getRecommendationScore() <= 0);
		}
	}

	@Test
	void anEmptiedSpeedOfSoundLeavesTheFluidInvalid() {
		FluidModel liquid = context.fluidStateFor(FluidType.CUSTOM_LIQUID);
		// Asserting validity first shows that emptying this one value is what makes the fluid
		// invalid.
		assertTrue(liquid.isValid());
		context.setValue(liquid, liquid.getAttribute(PhysicalAttributeType.SPEED_OF_SOUND), null);
		assertFalse(liquid.isValid());
	}
}
