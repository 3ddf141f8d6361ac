/*
 * Sizes a transit-time ultrasonic meter for one meter combination and builds its charts.
 * calculateResult reads the meter's parameters, converts them to SI units and stores them in a
 * FiveValueChartSeries. The flow range, the nominal operating point and one operating point per
 * chart tick are derived from that series through createFlow and computeOperatingPoint. The series
 * is then kept as the result's user data. checkSizing later casts it back to add operating points,
 * so it only works on a result that calculateResult produced.
 */
package com.garnelor.kross.fluid;

import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.sizing.AbstractMeter;
import com.garnelor.kross.sizing.SizingLevel;
import com.garnelor.kross.swt.widgets.RadioButtons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Ultrasonic (transit time) sizing. The flow range follows from the meter's velocity range and
 * inner diameter; accuracy is the base error plus the zero tolerance over the velocity. The
 * results carry the velocity at nominal flow and the fluid's speed of sound, which is checked
 * against the meter's speed of sound range.
 */
public final class UltrasonicDevice extends AbstractMeter {

	@Override
	public final MeasuringPrincipleType getMeasuringPrinciple() {
		return MeasuringPrincipleType.ULTRASONIC;
	}

	@Override
	public final String getDeviceName() {
		return "Ultrasonic";
	}

	@Override
	public final String getDisplayName() {
		// The bundle's "principle.image" entry is a file name placed in the package's folder, so
		// for this package the path is "/com/garnelor/kross/fluid/" followed by that name, an
		// absolute classpath path.
		final String name = ResourceBundle.getBundle(getClass().getPackage().getName() + ".ultrasonic_principle")
				.getString("principle.image");
		return "/" + getClass().getPackage().getName().replace('.', '/') + '/' + name;
	}

	@Override
	public final LanguageResource getLanguageResource() {
		return loadLanguageResource(getClass().getPackage().getName() + ".ultrasonic_principle", "principle.name");
	}

	@Override
	public final LanguageResource getDefaultLanguageResource() {
		return loadLanguageResource(getClass().getPackage().getName() + ".ultrasonic_principle",
				"principle.description");
	}

	@Override
	public final List getValuesFor(FluidModel fluidModel) {
		// The fluid model is not read: the same four attribute types are returned every time, in
		// this order.
		List list = new ArrayList();
		list.add(PhysicalAttributeType.TEMPERATURE);
		list.add(PhysicalAttributeType.PRESSURE);
		list.add(PhysicalAttributeType.DENSITY);
		list.add(PhysicalAttributeType.SPEED_OF_SOUND);
		return list;
	}

	@Override
	public final FluidService getCalculationState() {
		return new FluidAttributeProvider();
	}

	@Override
	public final UnitConverter getUnitConverter() {
		return null;
	}

	@Override
	public final List getDependentAttributes() {
		List list = new ArrayList();
		list.add(PressureReferenceType.absolute);
		list.add(PressureReferenceType.gauge);
		return list;
	}

	@Override
	protected final List getMeterResources() {
		List list = new ArrayList();
		// The meter table is the only meter resource; getTableResources adds no further tables.
		list.add(getPackagePath().substring(1) + "ufm_meters.xls");
		return list;
	}

	@Override
	protected final List getTableResources() {
		return new ArrayList();
	}

	@Override
	public final AbstractNumberFormatter getSettings() {
		PrecisionNumberFormat format = new PrecisionNumberFormat();
		// The formatter is bound to the environment before it is handed out.
		format.applyTo(environment);
		return format;
	}

	@Override
	public final RadioButtons getDisplaySettings() {
		return new AlwaysEnabledAdapter(this);
	}

	@Override
	public final boolean isCalibrated() {
		return true;
	}

	@Override
	protected final SizingResult calculateResult(FluidModel fluidModel, boolean validate, SizingLevel level,
			FlowDefinition flowDefinition, Meter meter, MeterCombination meterCombination, List parameters, Map errors) {
		SizingResult result = new SizingResult();
		// 75 is the starting score; the nominal flow check near the end of this method may lower
		// or raise it.
		result.setRecommendationScore(75);
		result.setMeterCombination(meterCombination);
		result.setMeterShortIdentifier(meterCombination.formatMeter(meter));
		result.setMeterShortIdentifierResultList(meterCombination.formatMeterByKey(meter));
		result.setResultData(new ArrayList());
		result.setResultDetails(new ArrayList());
		result.setSizingStatuses(new ArrayList());

		SizingResultDetail nominalSizeDetail = new SizingResultDetail();
		result.getResultDetails().add(nominalSizeDetail);
		nominalSizeDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
		// The combination stores the nominal size as a feature value; the meter's feature item for
		// that value supplies the displayed name.
		long nominalSize = meterCombination.getFeatureValue("nominal_size");
		nominalSizeDetail.setDetail(meter.findFeature("nominal_size").findItem(nominalSize).getName());

		// the sizing record: attribute holds the norm density, points the fluid attributes used for
		// conversions, offset the inner diameter in m, nominalValue and lowerLimit the base error
		// and zero tolerance, minValue and maxValue the velocity range in m/s, optionalValue the
		// speed of sound in m/s
		FiveValueChartSeries series = new FiveValueChartSeries();
		series.points = getItemNames(fluidModel);
		// Without a norm density, series.attribute stays as the series was created. It is passed
		// to every flow conversion below.
		if (flowDefinition.getNormDensity() != null) {
			series.attribute = flowDefinition.getNormDensity().getPhysicalAttribute();
		}
		// Each speed-of-sound attribute is converted to m/s before its value is stored, so with
		// more than one the last one wins. optionalValue stays null when there is none, and that
		// skips the sound speed check below.
		for (Iterator it = fluidModel.getAttributes().iterator(); it.hasNext();) {
			PhysicalAttribute attribute = ((CalculablePhysicalAttribute) it.next()).getPhysicalAttribute();
			if (attribute.getType() == PhysicalAttributeType.SPEED_OF_SOUND) {
				PhysicalAttribute soundSpeed = PhysicalAttributeFactory.copyAttribute(attribute);
				convertAttributeUnit(soundSpeed, UnitType.VELOCITY_M_S, series.points);
				series.optionalValue = Double.valueOf(soundSpeed.getValue());
			}
		}

		// The diameter is converted to m, so 100 mm becomes 0.1; every later area calculation
		// relies on offset being in metres.
		PhysicalAttribute diameter = (PhysicalAttribute) getResultValue("pipe_diameter", parameters, PhysicalAttribute.class);
		convertAttributeUnit(diameter, UnitType.LENGTH_M, series.points);
		series.offset = diameter.getValue();
		// The base error and zero tolerance are taken without unit conversion;
		// computeOperatingPoint reads the tolerance as mm/s.
		series.nominalValue = ((Double) getResultValue("error_base", parameters, Double.class)).doubleValue();
		series.lowerLimit = ((Double) getResultValue("error_tolerance", parameters, Double.class)).doubleValue();
		Range velocityRange = (Range) getResultValue("velocity_range", parameters, Range.class);
		// The range bounds are converted in place, so minValue and maxValue below are read in m/s.
		convertAttributeUnit((PhysicalAttribute) velocityRange.getMin(), UnitType.VELOCITY_M_S, series.points);
		convertAttributeUnit((PhysicalAttribute) velocityRange.getMax(), UnitType.VELOCITY_M_S, series.points);
		series.minValue = ((PhysicalAttribute) velocityRange.getMin()).getValue();
		series.maxValue = ((PhysicalAttribute) velocityRange.getMax()).getValue();

		FlowAttribute nominalFlow = (FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute();
		// series.unit keeps the nominal flow's unit type for later use of the series.
		series.unit = nominalFlow.getUnit().getType();

		// flow range in the unit and flow type of the nominal flow
		FlowAttribute minFlow = createFlow(series.minValue * Math.PI / 4.0 * series.offset * series.offset, nominalFlow, series);
		FlowAttribute maxFlow = createFlow(series.maxValue * Math.PI / 4.0 * series.offset * series.offset, nominalFlow, series);
		SizingResultDetail flowRangeDetail = new SizingResultDetail();
		result.getResultDetails().add(flowRangeDetail);
		flowRangeDetail.setType(SizingResultDetailType.FLOW_RANGE);
		flowRangeDetail.setDetail(new Range(minFlow, maxFlow));

		// The nominal point supplies both details that follow: lowerBound as the accuracy in
		// percent and maxFlow as the velocity in m/s.
		FlowRangeData nominalPoint = computeOperatingPoint(nominalFlow, series);
		SizingResultDetail accuracyDetail = new SizingResultDetail();
		result.getResultDetails().add(accuracyDetail);
		accuracyDetail.setType(SizingResultDetailType.ACCURACY);
		accuracyDetail.setDetail(nominalPoint.lowerBound);

		SizingResultDetail velocityDetail = new SizingResultDetail();
		result.getResultDetails().add(velocityDetail);
		velocityDetail.setType(SizingResultDetailType.UNSPECIFIED);
		velocityDetail.setLabel(environment.getResource("chart.velocity"));
		velocityDetail.setDetail(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VELOCITY,
				resources.getUnit(UnitType.VELOCITY_M_S), nominalPoint.maxFlow));

		if (series.optionalValue != null) {
			SizingResultDetail soundSpeedDetail = new SizingResultDetail();
			result.getResultDetails().add(soundSpeedDetail);
			soundSpeedDetail.setType(SizingResultDetailType.UNSPECIFIED);
			soundSpeedDetail.setLabel(environment.getResource("physical_attribute." + PhysicalAttributeType.SPEED_OF_SOUND));
			soundSpeedDetail.setDetail(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.SPEED_OF_SOUND,
					resources.getUnit(UnitType.VELOCITY_M_S), series.optionalValue.doubleValue()));

			// the transit time electronics work only within the meter's speed of sound range
			Range soundSpeedRange = (Range) getResultValue("sound_speed_range", parameters, Range.class);
			convertAttributeUnit((PhysicalAttribute) soundSpeedRange.getMin(), UnitType.VELOCITY_M_S, series.points);
			convertAttributeUnit((PhysicalAttribute) soundSpeedRange.getMax(), UnitType.VELOCITY_M_S, series.points);
			// Both limits are inclusive, so a speed of sound equal to a limit passes. Outside them
			// an error status is added, but the result is still built and returned.
			if (series.optionalValue.doubleValue() < ((PhysicalAttribute) soundSpeedRange.getMin()).getValue()
					|| series.optionalValue.doubleValue() > ((PhysicalAttribute) soundSpeedRange.getMax()).getValue()) {
				addStatus(MessageSeverity.error, result, "unsuitable_process_data", null, environment.getMessageBundle());
			}
		}

		// a nominal flow outside the flow range lowers the score, one at 1 m/s or more within it
		// raises it unless a status has lowered it already
		if (nominalFlow.getValue() < minFlow.getValue() || nominalFlow.getValue() > maxFlow.getValue()) {
			result.setRecommendationScore(CoreUtils.lowerBoundAdjust(result.getRecommendationScore()));
		} else if (nominalPoint.maxFlow >= 1.0 && CoreUtils.isAboveFifty(result.getRecommendationScore())) {
			result.setRecommendationScore(CoreUtils.upperBoundAdjust(result.getRecommendationScore()));
		}

		// charts of velocity and accuracy over the flow range
		FatUnit flowUnit = resources.toFatUnit(nominalFlow.getUnit());
		LanguageResource domainLabel;
		// A norm-volume flow shows the norm condition's name on the flow axis, provided a
		// condition is set.
		if (nominalFlow.getFlowType() == FlowType.norm_volume && flowDefinition.getNormCondition() != null) {
			domainLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate", "chart.flowNorm" }),
					"${0} [" + flowUnit.getName() + "] (" + flowDefinition.getNormCondition().getName() + ")");
		} else {
			domainLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate" }),
					"${0} [" + flowUnit.getName() + "]");
		}
		FatUnit velocityUnit = resources.toFatUnit(resources.getUnit(UnitType.VELOCITY_M_S));
		LanguageResource velocityTitle = environment.getResource("chart.velocity");
		LanguageResource velocityLabel = environment.getResources(Arrays.asList(new String[] { "chart.velocity" }),
				"${0} [" + velocityUnit.getName() + "]");
		LanguageResource accuracyTitle = environment.getResource("chart.accuracy");
		LanguageResource accuracyLabel = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0} [%]");
		ChartData.Color color = ChartColors.fromChartColor(ChartColors.blue);

		ChartData velocityChart = new ChartData();
		series.primaryLine = new ChartData.Line(velocityLabel, color);
		velocityChart.addLine(series.primaryLine);
		velocityChart.setChartTitle(velocityTitle);
		velocityChart.setDomainLabel(domainLabel);
		velocityChart.setRangeLabel(velocityLabel);
		velocityChart.setYValueType(PhysicalAttributeType.VELOCITY);
		result.getResultData().add(new AnchorPair(velocityTitle, velocityChart));

		ChartData accuracyChart = new ChartData();
		series.secondaryLine = new ChartData.Line(environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}+ [%]"), color);
		series.tertiaryLine = new ChartData.Line(environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}- [%]"), color);
		accuracyChart.addLine(series.secondaryLine);
		accuracyChart.addLine(series.tertiaryLine);
		accuracyChart.setChartTitle(accuracyTitle);
		accuracyChart.setDomainLabel(domainLabel);
		accuracyChart.setRangeLabel(accuracyLabel);
		// The accuracy axis is fixed to ±2.5 % whatever accuracy the points reach.
		accuracyChart.setRangeLimits(new Range(Double.valueOf(-2.5), Double.valueOf(2.5)));
		result.getResultData().add(new AnchorPair(accuracyTitle, accuracyChart));

		List operatingPoints = new ArrayList();
		// The user's flow range bounds, when set, and the nominal flow are handed to
		// createAxisTicks together with the meter's flow range and 50.
		if (flowDefinition.getFlowRange().getMin() != null) {
			operatingPoints.add(flowDefinition.getFlowRange().getMin());
		}
		operatingPoints.add(Double.valueOf(nominalFlow.getValue()));
		if (flowDefinition.getFlowRange().getMax() != null) {
			operatingPoints.add(flowDefinition.getFlowRange().getMax());
		}
		List axisTicks = createAxisTicks(new Range(Double.valueOf(minFlow.getValue()), Double.valueOf(maxFlow.getValue())),
				operatingPoints, 50);
		// The copy of minFlow carries the axis unit and flow type. Its value is reset for each
		// tick, and each point is built from it straight away, so reusing this one attribute is
		// enough.
		FlowAttribute tickFlow = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(minFlow);
		for (Iterator it = axisTicks.iterator(); it.hasNext();) {
			tickFlow.setValue(((Double) it.next()).doubleValue());
			// the ticks are sorted, so the points are appended in order
			FlowRangeData point = computeOperatingPoint(tickFlow, series);
			// The two accuracy lines mirror each other: the upper one at +accuracy and the lower
			// one at −accuracy.
			series.primaryLine.addPoint(new ChartData.Point(tickFlow.getValue(), point.maxFlow));
			series.secondaryLine.addPoint(new ChartData.Point(tickFlow.getValue(), point.lowerBound.doubleValue()));
			series.tertiaryLine.addPoint(new ChartData.Point(tickFlow.getValue(), -point.lowerBound.doubleValue()));
		}

		// checkSizing casts the user data back to FiveValueChartSeries, so this must stay the
		// series built here.
		result.setUserData(series);
		result.addImportantValue(Double.valueOf(nominalFlow.getValue()));
		return result;
	}

	@Override
	public final boolean checkSizing(SizingResult result, FlowAttribute flow, boolean record) {
		// Points are matched by exact double equality of the flow value with the chart's x values,
		// which are in the nominal flow's unit. If a point exists, the method returns record, so
		// it answers false when nothing is recorded. Otherwise it inserts the point and returns
		// true.
		FiveValueChartSeries series = (FiveValueChartSeries) result.getUserData();
		for (Iterator it = series.primaryLine.getPoints().iterator(); it.hasNext();) {
			if (((ChartData.Point) it.next()).getX() == flow.getValue()) {
				if (record) {
					result.recordValue(Double.valueOf(flow.getValue()));
				}
				return record;
			}
		}
		// The new operating point goes into all three lines at the same sorted position.
		addChartPoint(computeOperatingPoint(flow, series), series);
		if (record) {
			result.recordValue(Double.valueOf(flow.getValue()));
		}
		return true;
	}

	/**
	 * creates a flow attribute of the given volume flow in m³/s, converted to the unit and flow type
	 * of the reference flow
	 */
	private FlowAttribute createFlow(double volumeFlow, FlowAttribute reference, FiveValueChartSeries series) {
		// The flow starts as a volume flow in m³/s and is then converted with the fluid attributes
		// and norm density held in the series. The reference's unit and flow type decide the
		// target.
		FlowAttribute flow = (FlowAttribute) PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType.FLOW_RATE);
		flow.setFlowType(FlowType.volume);
		flow.setUnit(resources.getUnit(UnitType.FLOW_M3_S));
		flow.setValue(volumeFlow);
		convertFlowUnit(flow, reference.getUnit().getType(), reference.getFlowType(), series.points, series.attribute);
		return flow;
	}

	/**
	 * operating point of a flow: minFlow holds the volume flow in m³/s, maxFlow the velocity in m/s
	 * and lowerBound the accuracy in percent
	 */
	private FlowRangeData computeOperatingPoint(FlowAttribute flow, FiveValueChartSeries series) {
		FlowRangeData point = new FlowRangeData();
		point.flowAttribute = flow;
		FlowAttribute volumeFlow = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		// A copy is converted back to a volume flow in m³/s, while point.flowAttribute keeps the
		// flow as given. This keeps the chart's x value in the caller's unit.
		convertFlowUnit(volumeFlow, UnitType.FLOW_M3_S, FlowType.volume, series.points, series.attribute);
		point.minFlow = volumeFlow.getValue();
		// v = 4·Q/(π·d²). With d = 0.1 m, 0.003927 m³/s gives 0.5 m/s. A zero flow gives 0 m/s,
		// which makes the tolerance term below divide by zero.
		point.maxFlow = point.minFlow * 4.0 / (Math.PI * series.offset * series.offset);
		// the zero tolerance is given in mm/s, so 1.5 mm/s at 0.5 m/s adds 0.3 %
		point.lowerBound = Double.valueOf(series.nominalValue + series.lowerLimit * 0.1 / point.maxFlow);
		return point;
	}

	// inserts the operating point into the lines, keeping them sorted by flow
	private static void addChartPoint(FlowRangeData point, FiveValueChartSeries series) {
		// The loop stops at the first point with a larger x, so index is where the new point
		// belongs. An equal x goes after the existing point, and with no larger x the index ends
		// at the list size, which appends the point.
		int index = 0;
		for (Iterator it = series.primaryLine.getPoints().iterator(); it.hasNext(); index++) {
			if (((ChartData.Point) it.next()).getX() > point.flowAttribute.getValue()) {
				break;
			}
		}
		// The same index is used for all three lines, which requires them to hold equally many
		// points in the same flow order, as calculateResult builds them.
		series.primaryLine.getPoints().add(index, new ChartData.Point(point.flowAttribute.getValue(), point.maxFlow));
		series.secondaryLine.getPoints().add(index,
				new ChartData.Point(point.flowAttribute.getValue(), point.lowerBound.doubleValue()));
		series.tertiaryLine.getPoints().add(index,
				new ChartData.Point(point.flowAttribute.getValue(), -point.lowerBound.doubleValue()));
	}
}
