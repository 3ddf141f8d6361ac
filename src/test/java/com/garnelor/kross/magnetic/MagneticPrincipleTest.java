/*
 * Sizes water at 20 °C against every magnetic meter and checks each result's details, its chart
 * count and its scoring. The context is initialized once for the class. size builds a volume flow
 * in m³/h and hands it, with the water state, to AllMeters. score picks one meter's recommendation
 * score out of the results by its short identifier.
 */
package com.garnelor.kross.magnetic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.sizing.AllMeters;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MagneticPrincipleTest {

	private static ConversionContext context;

	@BeforeAll
	static void selectMagneticPrinciple() {
		context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.MAGNETIC);
	}

	/** sizes water at 20 °C against every magnetic meter */
	static List size(double cubicMetresPerHour) {
		FluidModel water = context.fluidStateFor(FluidType.WATER);
		return AllMeters.size(context, water, AllMeters.flow(context, UnitType.FLOW_M3_H, FlowType.volume, cubicMetresPerHour));
	}

	@Test
	void waterAt20CubicMetresPerHourGivesRangesPressureDropAccuracyAndFourCharts() {
		// 20 m³/h is 0.00556 m³/s; over DN50's π·0.025² ≈ 0.00196 m², that is about 2.8 m/s.
		List results = size(20.0);
		assertFalse(results.isEmpty());
		for (Object o : results) {
			SizingResult result = (SizingResult) o;
			for (SizingResultDetailType type : new SizingResultDetailType[] { SizingResultDetailType.FLOW_RANGE,
					SizingResultDetailType.OPTIMAL_FLOW_RANGE, SizingResultDetailType.PRESSURE_DROP, SizingResultDetailType.ACCURACY }) {
				// The message names the meter and the detail type, so a failure shows which result
				// lacked which detail.
				assertNotNull(result.findResultDetailByType(type), result.getMeterShortIdentifier() + " " + type);
			}
			// Every result must carry exactly four chart data sets.
			assertTrue(result.getResultData().size() == 4);
		}
		// 20 m³/h is 2.8 m/s in DN50, inside the optimal 1 to 3 m/s
		assertTrue(score(results, "OF 2000 DN50") > 75);
	}

	@Test
	void aFlowBelowOneMetrePerSecondInEverySizeRaisesNoScore() {
		// At 0.5 m³/h, DN50 sees about 0.07 m/s (0.000139 m³/s over 0.00196 m²); no meter may
		// score above 75.
		for (Object o : size(0.5)) {
			assertTrue(((SizingResult) o).getRecommendationScore() <= 75);
		}
	}

	static int score(List results, String meter) {
		for (Object o : results) {
			if (meter.equals(((SizingResult) o).getMeterShortIdentifier())) {
				return ((SizingResult) o).getRecommendationScore();
			}
		}
		// A missing meter fails with an AssertionError naming it, so it cannot be mistaken for a
		// low score.
		throw new AssertionError("no result for " + meter);
	}
}
