/*
 * Checks the vortex measuring principle's fluid calculations, its input validation limits and its
 * meter sizing, all through one ConversionContext built once for the class. The attribute and
 * calculate helpers compute a single attribute straight through the FluidService, so failures
 * arrive as a thrown StatusException. The water-boiling test instead sets values on a FluidModel
 * and reads statuses off its density attribute. Every test shares the static context, so anything
 * one test changes in it is seen by the tests that run after it.
 */
package com.garnelor.kross.vortex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.status.CalculationOutOfRange;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.SteamSaturationPointStatus;
import com.garnelor.kross.core.status.WaterIsNotLiquidStatus;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VortexPrincipleTest {

	private static ConversionContext context;

	@BeforeAll
	static void selectVortexPrinciple() {
		context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.VORTEX);
	}

	/**
	 * Looks the unit up through the context's unit converter; a null unit type gives a null unit,
	 * which is how the unitless dry factor is passed.
	 */
	private static PhysicalAttribute attribute(PhysicalAttributeType type, UnitType unit, double value) {
		return PhysicalAttributeFactory.createAttributeWithUnit(type, unit == null ? null : context.getUnitConverter().getUnit(unit), value);
	}

	/**
	 * Asks the measuring device which calculation type applies to this attribute and fluid, then
	 * runs it on the inputs copied into a new list and keeps only the value; a StatusException
	 * from the calculation reaches the caller.
	 */
	private static double calculate(FluidType fluidType, PhysicalAttributeType type, PhysicalAttribute... inputs) {
		FluidService fluids = context.getFluidService();
		Fluid fluid = fluids.getFluid(fluidType);
		PhysicalAttributeCalculationType calculation = context.getMeasuringDevice().getCalculationType(type, fluid, fluids);
		return fluids.calculateAttribute(type, calculation, fluid, new ArrayList(Arrays.asList(inputs)), null).getValue();
	}

	@Test
	void saturatedSteamFollowsTheSaturationLineAndGetsDenserWhenWet() {
		PhysicalAttribute tenBar = attribute(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, 10.0);
		// The two calls invert each other: 10 bar gives 179.88 °C, and 179.88 °C gives back 10
		// bar.
		assertEquals(179.88, calculate(FluidType.STEAM_SATURATED, PhysicalAttributeType.TEMPERATURE, tenBar), 0.01);
		assertEquals(10.0, calculate(FluidType.STEAM_SATURATED, PhysicalAttributeType.PRESSURE,
				attribute(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 179.88)), 0.01);
		double dry = calculate(FluidType.STEAM_SATURATED, PhysicalAttributeType.DENSITY, tenBar,
				attribute(PhysicalAttributeType.DRY_FACTOR, null, 1.0));
		double wet = calculate(FluidType.STEAM_SATURATED, PhysicalAttributeType.DENSITY, tenBar,
				attribute(PhysicalAttributeType.DRY_FACTOR, null, 0.9));
		assertEquals(5.145, dry, 0.001);
		// The wet density adds specific volumes: 1 / (0.9 / 5.145 + 0.1 / 887) = 1 / 0.17504 ≈
		// 5.713, so 10 % liquid raises the density by about 11 %.
		assertEquals(1.0 / (0.9 / 5.145 + 0.1 / 887.0), wet, 0.001);
	}

	@Test
	void superheatedSteamAtOrBelowItsSaturationTemperatureIsRejected() {
		// 170 °C is below the 179.88 °C saturation temperature at 10 bar, so the superheated
		// density calculation throws, with SteamSaturationPointStatus as its first status.
		StatusException e = assertThrows(StatusException.class, () -> calculate(FluidType.STEAM_SUPERHEATED, PhysicalAttributeType.DENSITY,
				attribute(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, 10.0),
				attribute(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 170.0)));
		assertInstanceOf(SteamSaturationPointStatus.class, e.getStatuses().get(0));
	}

	@Test
	void waterAtOrAboveItsBoilingPointIsFlaggedWhenItsPressureDrops() {
		FluidModel water = context.fluidStateFor(FluidType.WATER);
		CalculablePhysicalAttribute density = water.getAttribute(PhysicalAttributeType.DENSITY);
		// Here statuses land on the model's density attribute instead of being thrown; there are
		// none at 95 °C with the pressure the model already holds.
		context.setValue(water, water.getAttribute(PhysicalAttributeType.TEMPERATURE), 95.0);
		assertNull(density.getStatuses());
		// about 0.3 bar absolute, where the steam table lets water boil at about 67 °C
		context.setValue(water, water.getAttribute(PhysicalAttributeType.PRESSURE), -0.7);
		// 95 °C lies above that boiling point, so the density now carries WaterIsNotLiquidStatus.
		assertInstanceOf(WaterIsNotLiquidStatus.class, density.getStatuses().get(0));
	}

	@Test
	void naturalGasDensityComesFromItsCompressibilityTableWithinItsRange() {
		PhysicalAttribute zeroCelsius = attribute(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 0.0);
		// 0 °C and 1.01325 bar are the normal conditions, where this gas comes out near 0.73; 150
		// bar at the same temperature lies off its table and throws CalculationOutOfRange.
		assertEquals(0.73, calculate(FluidType.NATURAL_GAS_RUSSIA_H, PhysicalAttributeType.DENSITY, zeroCelsius,
				attribute(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, 1.01325)), 0.01);
		StatusException e = assertThrows(StatusException.class, () -> calculate(FluidType.NATURAL_GAS_RUSSIA_H, PhysicalAttributeType.DENSITY,
				zeroCelsius, attribute(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, 150.0)));
		assertInstanceOf(CalculationOutOfRange.class, e.getStatuses().get(0));
	}

	@Test
	void aTemperatureAboveTheSteamTablesIsFlagged() {
		MeasuringDevice device = context.getMeasuringDevice();
		// validate answers null for an accepted value and something non-null otherwise, so the
		// temperature limit lies between 300 °C and 500 °C.
		assertTrue(device.validate(attribute(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 500.0), new ArrayList()) != null);
		assertEquals(null, device.validate(attribute(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 300.0), new ArrayList()));
	}

	@Test
	void anEmptiedDensityOfZeroIsFlagged() {
		MeasuringDevice device = context.getMeasuringDevice();
		// A density of zero is rejected, while 0.85 kg/l passes.
		assertTrue(device.validate(attribute(PhysicalAttributeType.DENSITY, UnitType.DENS_KG_L, 0.0), new ArrayList()) != null);
		assertEquals(null, device.validate(attribute(PhysicalAttributeType.DENSITY, UnitType.DENS_KG_L, 0.85), new ArrayList()));
	}

	/** sizes water at 20 °C against both vortex meters */
	private static List sizeWater(double cubicMetresPerHour) {
		FluidModel water = context.fluidStateFor(FluidType.WATER);
		// The flow is given as a volume flow in m³/h; the water model's other values come from the
		// shared context as they stand.
		return AllMeters.size(context, water, AllMeters.flow(context, UnitType.FLOW_M3_H, FlowType.volume, cubicMetresPerHour));
	}

	@Test
	void waterGetsFrequencyAndCurrentButNoResultWithAConicalPickup() {
		List results = sizeWater(10.0);
		assertFalse(results.isEmpty());
		for (Object o : results) {
			SizingResult result = (SizingResult) o;
			// No identifier may name the conical pickup, since it gives no result for water; the
			// assertion message shows the identifier that failed.
			assertFalse(result.getMeterShortIdentifier().contains("conical"), result.getMeterShortIdentifier());
			assertTrue(result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE) != null);
			assertEquals(4, result.getResultData().size());
			// turndown, pressure drop, frequency and current
			assertTrue(result.getResultDetails().size() >= 7);
		}
	}

	@Test
	void thePressureRatingsOfASizeMergeIntoOneResultButTwoMetersSharingTheSizeAndSensorStayApart() {
		// OS 4070 C DN25/50/80 and OS 4200 DN25/50/100 share the value ids of DN25, DN50, PN16, PN40 and
		// the standard pickup; the conical pickup gives no result for water
		List results = sizeWater(10.0);
		Set<String> names = new HashSet<String>();
		for (Object o : results) {
			SizingResult result = (SizingResult) o;
			// A null nominal_pressure shows that the pressure ratings of a size were merged into
			// one result rather than kept as separate results.
			assertNull(result.getMeterCombination().getFeatureValue("nominal_pressure"), result.getMeterShortIdentifier());
			names.add(result.getMeterShortIdentifierResultList());
		}
		// Six results with six distinct list identifiers: no two results collapse into one name,
		// even where the meters share size and sensor value ids.
		assertEquals(6, results.size());
		assertEquals(6, names.size(), names.toString());
	}
}
