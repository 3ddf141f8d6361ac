/*
 * Checks which flow range labels ReportBuilder offers for a hand-built sizing result. result
 * assembles a SizingResult with a nominal-flow detail and a flow-range detail that runs from 1 to
 * the given maximum. rangeLabels is then read only for its keys.
 */
package com.garnelor.kross.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.swt.meter.RangeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The flow ranges offered for a report: "maximal" only when the range's maximum differs from the nominal flow. */
class ReportBuilderTest {

	/**
	 * A bare FlowAttribute with a value and no unit or flow type.
	 */
	private static FlowAttribute flow(double value) {
		FlowAttribute flow = new FlowAttribute();
		flow.setValue(value);
		return flow;
	}

	private static SizingResult result(double nominal, double max) {
		List details = new ArrayList();
		SizingResultDetail nominalFlow = new SizingResultDetail();
		nominalFlow.setType(SizingResultDetailType.NOMINAL_FLOW);
		nominalFlow.setDetail(flow(nominal));
		details.add(nominalFlow);
		SizingResultDetail flowRange = new SizingResultDetail();
		flowRange.setType(SizingResultDetailType.FLOW_RANGE);
		// The range minimum is fixed at 1; only the maximum varies between the two cases.
		flowRange.setDetail(new Range(flow(1), flow(max)));
		details.add(flowRange);
		SizingResult result = new SizingResult();
		result.setResultDetails(details);
		return result;
	}

	@Test
	void maximalRangeIsOfferedOnlyWhenItDiffersFromTheNominalFlow() {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		// With nominal 10 and maximum 10, the maximal entry is dropped, leaving user and nominal;
		// with maximum 20, maximal joins them. The context needs only a configuration here, with
		// no initialize.
		assertEquals(new HashSet(Arrays.asList(RangeType.user, RangeType.nominal)),
				ReportBuilder.rangeLabels(context, result(10, 10)).keySet());
		assertEquals(new HashSet(Arrays.asList(RangeType.user, RangeType.nominal, RangeType.maximal)),
				ReportBuilder.rangeLabels(context, result(10, 20)).keySet());
	}
}
