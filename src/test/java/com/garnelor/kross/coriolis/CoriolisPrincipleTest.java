/*
 * Runs the Coriolis (mass principle) sizing over all meters for chosen fluids and conditions. The
 * tests check result details, statuses, flow ranges and chart points, as well as the gas density
 * calculator and the specific gravity unit. A single ConversionContext, initialized once for the
 * mass principle, is shared by all tests. size writes pressure and temperature into that context's
 * fluid state and then calls AllMeters.size with a mass flow in kg/h. Since the state is shared,
 * tests stay independent only because each call to size sets both values again.
 */
package com.garnelor.kross.coriolis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingStatus;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.AnchorPair;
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

class CoriolisPrincipleTest {

	/**
	 * Built once before all tests and shared by them. size changes its fluid states, and
	 * checkSizing adds points to the charts of the results it is given.
	 */
	private static ConversionContext context;

	@BeforeAll
	static void selectMassPrinciple() {
		context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.MASS);
	}

	/** sizes the fluid at the given pressure (and 20 °C unless given) against every Coriolis meter */
	static List size(FluidType fluidType, double bar, double kilogramsPerHour) {
		return size(fluidType, bar, kilogramsPerHour, 20.0);
	}

	/**
	 * Only the pressure and temperature attributes are set. Every other attribute keeps the value
	 * the context already holds for that fluid.
	 */
	static List size(FluidType fluidType, double bar, double kilogramsPerHour, double celsius) {
		FluidModel fluid = context.fluidStateFor(fluidType);
		for (CalculablePhysicalAttribute attribute : fluid.getAttributes()) {
			PhysicalAttributeType type = attribute.getPhysicalAttribute().getType();
			if (type == PhysicalAttributeType.PRESSURE) {
				context.setValue(fluid, attribute, bar);
			} else if (type == PhysicalAttributeType.TEMPERATURE) {
				context.setValue(fluid, attribute, celsius);
			}
		}
		// The flow is always a mass flow in kg/h, whatever the fluid.
		return AllMeters.size(context, fluid, AllMeters.flow(context, UnitType.FLOW_KG_H, FlowType.mass, kilogramsPerHour));
	}

	@Test
	void waterAt5000KilogramsPerHourGivesRangeAccuracyAndPressureDropForEverySizeOfAllSixAlgorithms() {
		List results = size(FluidType.WATER, 1.0, 5000.0);
		// Water at 1 bar and 5000 kg/h gives 33 results in total across all algorithms.
		assertEquals(33, results.size());
		Set<String> algorithms = new HashSet<String>();
		for (Object o : results) {
			SizingResult result = (SizingResult) o;
			for (SizingResultDetailType type : new SizingResultDetailType[] { SizingResultDetailType.NOMINAL_SIZE,
					SizingResultDetailType.FLOW_RANGE, SizingResultDetailType.ACCURACY, SizingResultDetailType.PRESSURE_DROP }) {
				// Each of the four detail types must be present for every size, and the message
				// names the meter and the type that is missing.
				assertNotNull(result.findResultDetailByType(type), result.getMeterShortIdentifier() + " " + type);
			}
			// Each result carries three charts in its result data.
			assertEquals(3, result.getResultData().size());
			// Each result's user data is a CalcRecord whose label names the algorithm that
			// produced it. Six distinct labels must appear across the results.
			algorithms.add(((CalcRecord) result.getUserData()).label);
		}
		assertEquals(6, algorithms.size(), algorithms.toString());
	}

	@Test
	void airAt10BarGivesMachNumbersAndIsRefusedByTheLiquidOnlyAlgorithms() {
		int withMach = 0;
		int refused = 0;
		for (Object o : size(FluidType.AIR, 10.0, 500.0)) {
			SizingResult result = (SizingResult) o;
			// An UNSPECIFIED detail is taken as the Mach number result named in the test.
			if (result.findResultDetailByType(SizingResultDetailType.UNSPECIFIED) != null) {
				withMach++;
			}
			for (Object s : result.getSizingStatuses()) {
				// aggregate_not_supported is the status id counted for algorithms that refuse a
				// gas.
				if ("aggregate_not_supported".equals(((SizingStatus) s).getId())) {
					refused++;
				}
			}
		}
		// 25 results of optimass, split tube, low flow and straight tube; 8 of optibatch and optigas
		assertEquals(25, withMach);
		assertEquals(8, refused);
	}

	@Test
	void gasOnAnOptimass6000StartsAtTheFlowWhereTheAccuracyReachesItsGasLimit() {
		int found = 0;
		for (Object o : size(FluidType.AIR, 10.0, 500.0)) {
			SizingResult result = (SizingResult) o;
			// Matches a single size of one meter family by its identifier prefix.
			if (result.getMeterShortIdentifier().startsWith("OPTIMASS 6000 S08")) {
				// 0.005 · 2000 kg/h / (1.0 % - 0.35 %) instead of the tabled 20 kg/h
				Range range = (Range) result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE).getDetail();
				assertEquals(15.38, ((PhysicalAttribute) range.getMin()).getValue(), 0.01);
				found++;
			}
		}
		// Exactly one match is required, so a renamed or missing size fails instead of passing
		// with nothing checked.
		assertEquals(1, found);
	}

	@Test
	void aMeterTooLargeForTheFlowStillGetsItsWholeFlowRange() {
		// At 300 kg/h many sizes are far too large, yet each must still report its full flow
		// range.
		for (Object o : size(FluidType.WATER, 1.0, 300.0)) {
			SizingResult result = (SizingResult) o;
			Range range = (Range) result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE).getDetail();
			// e.g. the split tube S100 runs 3000 ... 300000 kg/h, not 3000 ... 3000
			assertTrue(((PhysicalAttribute) range.getMax()).getValue() > 10 * ((PhysicalAttribute) range.getMin()).getValue(), result.getMeterShortIdentifier());
		}
	}

	@Test
	void aTemperatureAboveTheRatedMaximumFlagsOnlyTheMetersRatedBelowIt() {
		int flagged = 0;
		// Water at 5 bar and 140 °C, a temperature above the rating of some meters.
		for (Object o : size(FluidType.WATER, 5.0, 5000.0, 140.0)) {
			SizingResult result = (SizingResult) o;
			for (Object s : result.getSizingStatuses()) {
				if ("temperature_out_of_limits".equals(((SizingStatus) s).getId())) {
					flagged++;
					// the 3000, 6000 and 7000 meters are rated for 150 °C and more
					assertTrue(result.getMeterShortIdentifier().matches("OPTI(MASS [12]|BATCH|GAS).*"), result.getMeterShortIdentifier());
				}
			}
		}
		// 18 flags in total, all of them on meters matched by the pattern above.
		assertEquals(18, flagged);
	}

	@Test
	void aUserFlowAddsAPointToTheChartsOfEveryAlgorithm() {
		for (Object o : size(FluidType.WATER, 1.0, 5000.0)) {
			SizingResult result = (SizingResult) o;
			// Takes the first line of the first chart in the result data and remembers its point
			// count before the check.
			ChartData velocity = (ChartData) ((AnchorPair) result.getResultData().get(0)).second;
			ChartData.Line line = (ChartData.Line) velocity.getLines().get(0);
			int points = line.getPoints().size();
			PhysicalAttribute min = (PhysicalAttribute) ((Range) result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE).getDetail()).getMin();
			// Copies the flow range minimum with its unit and raises it by 1.23 %, so the user
			// flow lies just above the lower end of the range.
			FlowAttribute user = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(min);
			user.setValue(min.getValue() * 1.0123);
			// checkSizing with true must accept this flow and add exactly one point to that line
			// for every algorithm.
			assertTrue(context.getMeasuringDevice().checkSizing(result, user, true), result.getMeterShortIdentifier());
			assertEquals(points + 1, line.getPoints().size(), result.getMeterShortIdentifier());
		}
	}

	@Test
	void theGasCalculatorTurnsMolarWeightIntoIdealGasDensityAndBackButRefusesLiquids() {
		// The calculator gets the context's unit converter before any calculation.
		GasCalculator gas = new GasCalculator();
		gas.setListener(context.getUnitConverter());
		Fluid fluid = new Fluid();
		fluid.setAggregateType(AggregateType.GASEOUS);
		PhysicalAttribute temperature = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.TEMPERATURE,
				context.getUnitConverter().getUnit(UnitType.TEMP_CELSIUS), 20.0);
		PressureAttribute pressure = (PressureAttribute) PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE,
				context.getUnitConverter().getUnit(UnitType.PRESS_BAR), 1.01325);
		// The ideal gas law needs absolute pressure, and 1.01325 bar is one standard atmosphere.
		pressure.setReference(PressureReferenceType.absolute);
		PhysicalAttribute molarWeight = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.MOL_WEIGHT,
				context.getUnitConverter().getUnit(UnitType.MOL_WEIGHT_G_MOL), 28.96);
		// air: 101325 Pa · 28.96 / (8314 · 293.15 K) = 1.204 kg/m³
		PhysicalAttribute density = gas.calculateDensityByMolarWeight(PhysicalAttributeType.DENSITY, fluid,
				Arrays.asList(molarWeight, temperature, pressure));
		assertEquals(UnitType.DENS_KG_M3, density.getUnit().getType());
		assertEquals(1.204, density.getValue(), 0.001);
		// Turning the density back into molar weight must give 28.96 g/mol again, within 0.01.
		assertEquals(28.96, gas.calculateMolarWeightByDensity(fluid, Arrays.asList(density, temperature, pressure)).getValue(), 0.01);
		fluid.setAggregateType(AggregateType.LIQUID);
		// Once the fluid is liquid, the same reverse call must throw IllegalArgumentException
		// instead of returning a value.
		assertThrows(IllegalArgumentException.class, () -> gas.calculateMolarWeightByDensity(fluid, Arrays.asList(density, temperature, pressure)));
	}

	@Test
	void theSpecificGravityUnitReadsOneAsAirDensityForGasesAndAsWaterDensityForLiquids() {
		for (AggregateType aggregate : new AggregateType[] { AggregateType.GASEOUS, AggregateType.LIQUID }) {
			Unit specificGravity = null;
			// Searches the density units offered for each aggregate for the one whose fat unit is
			// named S.G. If several match, the last one wins, and each aggregate must offer at
			// least one.
			for (Object unit : context.getUnitConverter().getUnitsFor(PhysicalAttributeType.DENSITY, aggregate)) {
				if (context.getUnitConverter().toFatUnit((Unit) unit).getName().equals("S.G.")) {
					specificGravity = (Unit) unit;
				}
			}
			assertNotNull(specificGravity, aggregate.toString());
			PhysicalAttribute density = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, specificGravity, 1.0);
			PhysicalAttribute kilogramsPerCubicMetre = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY,
					context.getUnitConverter().getUnit(UnitType.DENS_KG_M3), 0.0);
			// combineAttributes converts 1 S.G. into the kg/m³ attribute. The expected result is
			// 1.293 kg/m³, the air density, for a gas and 1000 kg/m³ for a liquid, so the same
			// unit name stands for two different references.
			context.getUnitConverter().combineAttributes(density, kilogramsPerCubicMetre, new ArrayList());
			assertEquals(aggregate == AggregateType.GASEOUS ? 1.293 : 1000.0, kilogramsPerCubicMetre.getValue(), 1e-6);
		}
	}
}
