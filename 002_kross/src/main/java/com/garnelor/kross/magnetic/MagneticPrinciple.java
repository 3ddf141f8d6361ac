/*
 * Sizes electromagnetic flow meters. calculateResult sends meters whose id contains "of_" or "wf_"
 * to populateSizingResult and rejects all other meters with a StatusException.
 * populateSizingResult gathers fluid properties and meter data into one MagneticFlowSettings
 * object. It turns the meter's velocity range into flow limits in the user's flow unit and adds
 * sizing details such as turndown, pressure drop, flow range, optimal range and accuracy. It then
 * samples computeOperatingPoint across axis ticks to fill four charts. The settings object is
 * stored as the result's user data, and addSizingPointChecked later reads it back to insert extra
 * points in flow order.
 */
package com.garnelor.kross.magnetic;

import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.ServiceDescriptor;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.AttributeParameter;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.fluid.PrecisionNumberFormat;
import com.garnelor.kross.swt.widgets.RadioButtons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import lombok.SneakyThrows;

/**
 * Meter for the MAGNETIC principle. Most overrides return fixed values; the sizing logic is in
 * calculateResult and the private helpers below.
 */
public final class MagneticPrinciple extends com.garnelor.kross.sizing.AbstractMeter {
	
	
	/**
	 * Message key for the StatusException raised when a meter id matches neither known prefix.
	 */
	private static final String POPULATE_SIZING_INST = "sizing.unknownMeter";

	
	/**
	 * Resource keys for chart titles and axis headings; READINGS labels the accuracy chart, which
	 * has a plus line and a minus line.
	 */
	private static final String READINGS = "chart.accuracy";
	
	private static final String PRESSURE = "chart.pressureDrop";
	
	private static final String VELOCITY = "chart.velocity";
	
	private static final String FLOW_NORM = "chart.flowNorm";
	
	private static final String FLOW_RATE = "chart.flowRate";
	
	private static final String REYNOLDS = "chart.reynolds";
	
	/**
	 * Label keys for the turndown and optimal flow range detail rows.
	 */
	private static final String DISPLAY_TURNDOWN = "sizingResultDetail.label.applicationTurndown";
	
	private static final String OPTIMAL_RANGE = "sizingResultDetail.label.optimalFlowRange";




	/**
	 * Returns a resource path, not a plain name. It reads "principle.image" from this package's
	 * magnetic_principle bundle and puts the package as a slash path in front of it. For example,
	 * in package com.garnelor.kross.magnetic with an image value of img.png, the result is
	 * "/com/garnelor/kross/magnetic/img.png".
	 */
	@Override
	public final String getDisplayName() {
		String name = ResourceBundle.getBundle(
				getClass().getPackage().getName() + ".magnetic_principle").getString("principle.image");
		String pathPrefix = getClass().getPackage().getName().replace('.', '/');
		StringBuilder path = new StringBuilder().append("/").append(pathPrefix)
				.append('/').append(name);
		
		return path.toString();
	}

	@Override
	public final MeasuringPrincipleType getMeasuringPrinciple() {
		return MeasuringPrincipleType.MAGNETIC;
	}

	@Override
	public final String getDeviceName() {
		return "Magnetic";
	}

	@Override
	public final List getValuesFor(com.garnelor.kross.event.FluidModel fluid) {

		// The four basic attributes are always listed; the compressibility factor is added only
		// for custom gaseous fluids.
		List list = new ArrayList();
		list.add(PhysicalAttributeType.TEMPERATURE);
		list.add(PhysicalAttributeType.PRESSURE);
		list.add(PhysicalAttributeType.DENSITY);
		list.add(PhysicalAttributeType.VISCOSITY);
		
		// A fluid model with no fluid set skips the type check instead of failing.
		if ((fluid.getFluid() != null) && (fluid.getFluid().getFluidType() == FluidType.CUSTOM_GASEOUS)) {
			list.add(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
		}
		
		return list;
	}

	@Override
	public final FluidService getCalculationState() {
		return new LiquidFluidList();
	}

	@Override
	public final UnitConverter getUnitConverter() {
		
		return null;
	}

	@Override
	public final List getDependentAttributes() {
		
		// Both pressure references, absolute and gauge, are offered for this principle.
		List list = new ArrayList();
		list.add(PressureReferenceType.absolute);
		list.add(PressureReferenceType.gauge);
		return list;
	}

	@Override
	protected final List getMeterResources() {
		// Meter data comes from two spreadsheet files in this class's package; substring(1) drops
		// the first character of getPackagePath().
		List list = new ArrayList();
		list.add(getPackagePath().substring(1) + "optiflux_waterflux.xls");
		list.add(getPackagePath().substring(1) + "optiflux_7300.xls");
		return list;
	}
	
	@Override
	
	protected final List getTableResources() {
		
		// No table resources; a new empty list is returned on each call.
		List l = new ArrayList();
		
		return l;
	}
	
	@Override
	@SneakyThrows
	protected final SizingResult calculateResult(
			com.garnelor.kross.event.FluidModel fluid, boolean calcuable,
			com.garnelor.kross.sizing.SizingLevel level,
			com.garnelor.kross.event.FlowDefinition flow, 
			com.garnelor.kross.core.model.lean.Meter meter,
			MeterCombination meterCombination, List list, Map ranges) {
		
		SizingResult result = new SizingResult();
		
		result.setRecommendationScore(75);
		
		result.setMeterCombination(meterCombination);
		
		result.setMeterShortIdentifier(meterCombination.formatMeter(meter));
		
		result.setMeterShortIdentifierResultList(meterCombination.formatMeterByKey(meter));
		
		// These lists start empty because populateSizingResult appends to them through the
		// getters.
		result.setResultData(new ArrayList());
		result.setResultDetails(new ArrayList());
		result.setSizingStatuses(new ArrayList());
		
		// Both id prefixes take the same path, and the boolean returned by populateSizingResult is
		// ignored.
		if (meter.getId().contains("of_"))
			populateSizingResult(fluid, flow, meter, list, result);
		
		else if (meter.getId().contains("wf_"))
			populateSizingResult(fluid, flow, meter, list, result);
		
		else
			
			throw new StatusException(new UnhandledExceptionStatus(null, POPULATE_SIZING_INST)
					.addMessageParameter("meterId", meter.getId()).addMessageParameter(
							"measuringPrinciple", getDeviceName()));
		
		return result;
	}

	
	/**
	 * Fills result with details, charts and score changes for one meter. The nominal flow and flow
	 * range of flow are read without a null check, and the fluid must carry a PRESSURE attribute
	 * because its unit is read later. Returns true whenever it completes.
	 */
	private boolean populateSizingResult(com.garnelor.kross.event.FluidModel fluid,
			com.garnelor.kross.event.FlowDefinition flow, com.garnelor.kross.core.model.lean.Meter meter, List list,
			SizingResult result) {

		
		// Holds every input that computeOperatingPoint reads. By the assignments below:
		// minConcentration is the density, maxConcentration the viscosity, scale the diameter in
		// m, offset the length in m, minTemperature and maxTemperature the error base and
		// tolerance, minPressure a velocity threshold, maxPressure a flow threshold in m³/h,
		// minFlow and maxFlow the low-flow error pair, and label the pressure loss algorithm.
		MagneticFlowSettings userData = new MagneticFlowSettings();
		
		
		SizingResultDetail resultDetail = new SizingResultDetail();
		result.getResultDetails().add(resultDetail);
		resultDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
		
		// The stored feature value is mapped back to the display name of the nominal size item.
		long nominalSize = result.getMeterCombination().getFeatureValue("nominal_size");
		resultDetail.setDetail(meter.findFeature("nominal_size").findItem(nominalSize).getName());
		
		
		PhysicalAttribute pressureAttribute = null;
		// These names go to every unit conversion in this sizing run.
		userData.values = getItemNames(fluid);
		// Only DENSITY, PRESSURE and VISCOSITY are used; other attribute types fall through the
		// switch with no effect.
		for (Object element : fluid.getAttributes()) {
			
			
			CalculablePhysicalAttribute attribute = (CalculablePhysicalAttribute) element;
			PhysicalAttribute physicAttribute = attribute.getPhysicalAttribute();
			
			switch (physicAttribute.getType()) {
			
			case DENSITY:
				
				// A kg/m³ attribute is built from the raw value, and its value after
				// combineAttributes becomes the density used for Reynolds number and pressure
				// loss.
				PhysicalAttribute d_attr = PhysicalAttributeFactory.createAttributeWithUnit(
						PhysicalAttributeType.DENSITY, resources.getUnit(UnitType.DENS_KG_M3),
						physicAttribute.getValue());
				
				resources.combineAttributes(physicAttribute, d_attr, userData.values);
				userData.minConcentration = d_attr.getValue();
				break;
				
			case PRESSURE:
				
				// A copy is kept because its unit later chooses the display unit for pressure
				// drop.
				pressureAttribute = PhysicalAttributeFactory.copyAttribute(physicAttribute);
				break;
				
			case VISCOSITY:
				
				// Same pattern as density, in Pa·s; the result is the divisor in the Reynolds
				// number.
				PhysicalAttribute v_attr = PhysicalAttributeFactory.createAttributeWithUnit(
						PhysicalAttributeType.VISCOSITY, resources.getUnit(UnitType.VISC_PAS),
						physicAttribute.getValue());
				
				resources.combineAttributes(physicAttribute, v_attr, userData.values);
				userData.maxConcentration = v_attr.getValue();
				break;
				
			}
			
		}

		
		// The norm density is taken only when the flow definition provides one; it is passed to
		// every flow conversion.
		if (flow != null && flow.getNormDensity() != null) {

			userData.physicalAttribute = flow.getNormDensity().getPhysicalAttribute();
			
		}

		
		// The value is converted to metres in place, so scale is the pipe diameter in metres for
		// every area and velocity formula.
		PhysicalAttribute diameter = (PhysicalAttribute) getResultValue("pipe_diameter", list, PhysicalAttribute.class);
		convertAttributeUnit(diameter, UnitType.LENGTH_M, userData.values);
		userData.scale = diameter.getValue();

		
		// These form the accuracy pair used above the low-flow threshold, or at all flows when no
		// threshold exists.
		userData.minTemperature = (Double) getResultValue("error_base", list, Double.class);
		userData.maxTemperature = (Double) getResultValue("error_tolerance", list, Double.class);

		
		// Cleared so that later checks see only the thresholds this meter defines.
		userData.minPressure = null;
		userData.maxPressure = null;

		
		userData.minFlow = null;
		userData.maxFlow = null;

		
		// The threshold is read only if the meter defines the attribute and a value is returned;
		// it is kept in m/s.
		if (findMeterAttribute("error_low_threshold", list, AttributeParameter.class) != null) {
			
			
			PhysicalAttribute minPressure = (PhysicalAttribute) getResultValue("error_low_threshold", list,
					PhysicalAttribute.class);
			
			if (minPressure != null) {
				
				convertAttributeUnit(minPressure, UnitType.VELOCITY_M_S, userData.values);
				
				userData.minPressure = minPressure.getValue();
			}
		}

		
		// The second threshold form is a volume flow, kept in m³/h.
		if (findMeterAttribute("error_low_threshold_flow", list, AttributeParameter.class) != null) {
			
			
			PhysicalAttribute maxPressure = (PhysicalAttribute) getResultValue("error_low_threshold_flow", list,
					PhysicalAttribute.class);
			
			if (maxPressure != null) {
				
				convertAttributeUnit(maxPressure, com.garnelor.kross.core.types.UnitType.FLOW_M3_H, userData.values);
				
				userData.maxPressure = maxPressure.getValue();
			}
		}

		
		// The low-flow accuracy pair is loaded only when at least one threshold was found.
		if (userData.minPressure != null || userData.maxPressure != null) {
			
			
			userData.minFlow = (Double) getResultValue("error_low_base", list, Double.class);
			userData.maxFlow = (Double) getResultValue("error_low_tolerance", list, Double.class);
		}

		
		// The length in metres feeds the round-pipe pressure loss formula.
		PhysicalAttribute length = (PhysicalAttribute) getResultValue("length", list, PhysicalAttribute.class);
		convertAttributeUnit(length, UnitType.LENGTH_M, userData.values);
		userData.offset = length.getValue();

		
		// Chooses the pressure loss formula; computeOperatingPoint accepts only "round" or
		// "rectangular" and throws for any other value.
		userData.label =  (String) getResultValue("pressure_loss_algorithm", list, String.class);

		
		userData.nominalValue = null;

		
		// This is true only for "rectangular"; for "round" the factor stays null.
		if (!userData.label.equals("round") && userData.label.equals("rectangular")) {
			
			
			userData.nominalValue = (Double) getResultValue("pressure_loss_factor_rectangle", list, Double.class);
		}

		
		// The range limits are PhysicalAttributes converted in place to m/s.
		Range range = (Range) getResultValue("velocity_range", list, Range.class);

		
		convertAttributeUnit((PhysicalAttribute) range.getMin(), UnitType.VELOCITY_M_S, userData.values);
		convertAttributeUnit((PhysicalAttribute) range.getMax(), UnitType.VELOCITY_M_S, userData.values);

		
		// The user's nominal flow sets the unit and flow type that all flows shown below are
		// converted to.
		FlowAttribute reference = (FlowAttribute) flow.getNominalFlow().getPhysicalAttribute();

		
		// Velocity limits become l/h. For example, 1 m/s in a 0.1 m pipe gives 1 × 0.007854 m² ×
		// 3.6E06 = 28274 l/h. These raw l/h values are also used later in the threshold
		// comparisons.
		double flowRateMin = computeVolumeFlow(((PhysicalAttribute) range.getMin()).getValue(), userData.scale);
		double flowRateMax = computeVolumeFlow(((PhysicalAttribute) range.getMax()).getValue(), userData.scale);

		
		FlowAttribute minFlow = (FlowAttribute) PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType
				.FLOW_RATE);
		FlowAttribute maxFlow = (FlowAttribute) PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType
				.FLOW_RATE);

		
		// Created in l/h, then converted in place to the nominal flow's unit and type so that they
		// compare directly with reference.
		minFlow.setFlowType(FlowType.volume);
		minFlow.setUnit(resources.getUnit(UnitType.FLOW_L_H));
		minFlow.setValue(flowRateMin);

		
		convertFlowUnit(minFlow, reference.getUnit().getType(), reference.getFlowType(), userData.values,
				userData.physicalAttribute);

		
		maxFlow.setFlowType(FlowType.volume);
		maxFlow.setUnit(resources.getUnit(UnitType.FLOW_L_H));
		maxFlow.setValue(flowRateMax);

		
		convertFlowUnit(maxFlow, reference.getUnit().getType(), reference.getFlowType(), userData.values,
				userData.physicalAttribute);

		// The nominal flow is capped at the maximum flow. For example, nominal 40, min 10 and max
		// 30 give a turndown of 30 / 10 = 3.
		double nominalVal = reference.getValue();
		double maxVal = maxFlow.getValue();

		if (nominalVal > maxVal) {
			nominalVal = maxVal;
		}

		
		// If the minimum flow is 0, this double division yields Infinity.
		double appTurndown = (nominalVal / minFlow.getValue());

		
		resultDetail = new SizingResultDetail();
		result.getResultDetails().add(resultDetail);
		resultDetail.setType(SizingResultDetailType.APPLICATION_TURNDOWN);
		resultDetail.setLabel(environment.getResource(DISPLAY_TURNDOWN));
		// The format shows the ratio as, for example, 1:3.
		resultDetail.setDetailFormat("1:${value}");
		resultDetail.setDetail(Double.valueOf(appTurndown));

		
		// A pressure given in bar is shown in mbar; any other unit is kept as entered.
		userData.unit = pressureAttribute.getUnit();
		
		if (userData.unit.getType() == com.garnelor.kross.core.types.UnitType.PRESS_BAR) {
			userData.unit = resources.getUnit(UnitType.PRESS_MBAR);
		}

		
		Range pressureRange = new Range();

		
		// Pressure drop at the two ends of the flow range; settings.maxDensity is already in
		// userData.unit.
		FlowSettings settings = computeOperatingPoint(minFlow, userData);
		pressureRange.setMin(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE,
				userData.unit, settings.maxDensity));

		
		settings = computeOperatingPoint(maxFlow, userData);
		pressureRange.setMax(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE,
				userData.unit, settings.maxDensity));

		
		resultDetail = new SizingResultDetail();
		result.getResultDetails().add(resultDetail);
		resultDetail.setType(SizingResultDetailType.PRESSURE_DROP);
		resultDetail.setDetail(pressureRange);

		
		resultDetail = new SizingResultDetail();
		result.getResultDetails().add(resultDetail);
		resultDetail.setType(SizingResultDetailType.FLOW_RANGE);
		resultDetail.setDetail(new Range(minFlow, maxFlow));

		
		// optimal flow range lies between 1 m/s and 3 m/s
		FlowAttribute optimalMinFlow = (FlowAttribute) PhysicalAttributeFactory.createAttributeWithUnit(
				com.garnelor.kross.core.types.PhysicalAttributeType.FLOW_RATE, resources.getUnit(UnitType.FLOW_L_H),
				computeVolumeFlow(1.0, userData.scale));

		
		// Each optimal limit is converted like the flow range so that it matches the nominal
		// flow's unit.
		convertFlowUnit(optimalMinFlow, reference.getUnit().getType(), reference.getFlowType(), userData.values,
				userData.physicalAttribute);
		
		FlowAttribute optimalMaxFlow = (FlowAttribute) PhysicalAttributeFactory.createAttributeWithUnit(
				com.garnelor.kross.core.types.PhysicalAttributeType.FLOW_RATE, resources.getUnit(UnitType.FLOW_L_H),
				computeVolumeFlow(3.0, userData.scale));

		
		convertFlowUnit(optimalMaxFlow, reference.getUnit().getType(), reference.getFlowType(), userData.values,
				userData.physicalAttribute);

		
		resultDetail = new SizingResultDetail();
		result.getResultDetails().add(resultDetail);
		resultDetail.setType(SizingResultDetailType.OPTIMAL_FLOW_RANGE);
		resultDetail.setLabel(environment.getResource(OPTIMAL_RANGE));
		resultDetail.setDetail(new Range(optimalMinFlow, optimalMaxFlow));

		
		// The inclusive check raises the score through upperBoundAdjust before the turndown check
		// below runs.
		if (reference.getValue() >= optimalMinFlow.getValue() && reference.getValue() <= optimalMaxFlow.getValue()) {
			
			
			result.setRecommendationScore(com.garnelor.kross.core.util.CoreUtils.upperBoundAdjust(result
					.getRecommendationScore()));
		}

		
		// A turndown below 4 passes the score, possibly already raised, through clampToRange.
		if (appTurndown < 4.0) {
			
			
			result.setRecommendationScore(com.garnelor.kross.core.util.CoreUtils.clampToRange(result
					.getRecommendationScore()));
		}

		
		// The x-axis label carries the nominal flow's unit name, and the norm condition name is
		// added only for norm-volume flows that have one.
		FatUnit unitWrapper = resources.toFatUnit(reference.getUnit());

		
		LanguageResource xAxisValues;
		
		if (reference.getFlowType() == FlowType.norm_volume
				&& flow.getNormCondition() != null) {
			
			xAxisValues = environment.getResources(Arrays.asList(new String[] { FLOW_RATE, FLOW_NORM }),
					"${0} [" + unitWrapper.getName() + "] (" + flow.getNormCondition().getName() + ")");
		} else {
			
			xAxisValues = environment.getResources(Arrays.asList(new String[] { FLOW_RATE }),
					"${0} [" + unitWrapper.getName() + "]");
		}

		// Y-axis headings per chart; the accuracy chart gets a plus heading and a minus heading
		// for its two lines.
		Unit velocityUnit = resources.getUnit(UnitType.VELOCITY_M_S);
		unitWrapper = resources.toFatUnit(velocityUnit);
		LanguageResource velocityTitle = environment.getResource(VELOCITY);
		LanguageResource velocityYAxisHeading = environment.getResources(
				Arrays.asList(new String[] { VELOCITY }), "${0} [" + unitWrapper.getName() + "]");
		LanguageResource readingsTitle = environment.getResource(READINGS);
		LanguageResource readingsYAxisHeading = environment.getResources(
				Arrays.asList(new String[] { READINGS }), "${0} [%]");

		LanguageResource negReadYAxisHeading = environment.getResources(
				Arrays.asList(new String[] { READINGS }), "${0}- [%]");

		LanguageResource posReadYAxisHeading = environment.getResources(
				Arrays.asList(new String[] { READINGS }), "${0}+ [%]");

		unitWrapper = resources.toFatUnit((userData.unit));
		LanguageResource pressureTitle = environment.getResource(PRESSURE);
		LanguageResource pressureYAxisHeading = environment.getResources(
				Arrays.asList(new String[] { PRESSURE }), "${0} [" + unitWrapper.getName() + "]");
		LanguageResource reynoldsTitle = environment.getResource(REYNOLDS);
		LanguageResource reynoldsYAxisHeading = reynoldsTitle;

		// All four charts share the same x-axis label and line colour; each line is also kept in
		// userData so that later points can be inserted.
		ChartData velocityChart = new ChartData();
		ChartData.Color lineColor = com.garnelor.kross.core.util.ChartColors.fromChartColor(ChartColors.blue);
		userData.primaryLine = new ChartData.Line(velocityYAxisHeading, lineColor);
		velocityChart.addLine(userData.primaryLine);
		velocityChart.setChartTitle(velocityTitle);
		velocityChart.setDomainLabel(xAxisValues);
		velocityChart.setRangeLabel(velocityYAxisHeading);
		velocityChart.setYValueType(PhysicalAttributeType.VELOCITY);
		result.getResultData().add(new AnchorPair(velocityTitle, velocityChart));

		ChartData readingsChart = new ChartData();
		userData.secondaryLine = new ChartData.Line(posReadYAxisHeading, lineColor);
		userData.tertiaryLine = new ChartData.Line(negReadYAxisHeading, lineColor);
		readingsChart.addLine(userData.secondaryLine);
		readingsChart.addLine(userData.tertiaryLine);
		readingsChart.setChartTitle(readingsTitle);
		readingsChart.setDomainLabel(xAxisValues);
		readingsChart.setRangeLabel(readingsYAxisHeading);
		// The accuracy axis is fixed to the range -5.5 to 5.5.
		readingsChart.setRangeLimits(new Range(Double.valueOf(-5.5), Double.valueOf(5.5)));
		result.getResultData().add(new AnchorPair(readingsTitle, readingsChart));

		ChartData pressureDropChart = new ChartData();
		userData.quaternaryLine = new ChartData.Line(pressureYAxisHeading, lineColor);
		pressureDropChart.addLine(userData.quaternaryLine);
		pressureDropChart.setChartTitle(pressureTitle);
		pressureDropChart.setDomainLabel(xAxisValues);
		pressureDropChart.setRangeLabel(pressureYAxisHeading);
		pressureDropChart.setYValueType(PhysicalAttributeType.PRESSURE);
		result.getResultData().add(new AnchorPair(pressureTitle, pressureDropChart));

		// The Reynolds chart uses its title as the axis label and sets no y value type.
		ChartData reynoldsChart = new ChartData();
		userData.quinaryLine = new ChartData.Line(reynoldsYAxisHeading, lineColor);
		reynoldsChart.addLine(userData.quinaryLine);
		reynoldsChart.setChartTitle(reynoldsTitle);
		reynoldsChart.setDomainLabel(xAxisValues);
		reynoldsChart.setRangeLabel(reynoldsYAxisHeading);
		result.getResultData().add(new AnchorPair(reynoldsTitle, reynoldsChart));

		
		boolean calculatedMax = false;
		Double lastSetting = null;
		// workingFlow is reused for every tick; only its value changes, and its unit stays that of
		// minFlow after conversion.
		FlowAttribute workingFlow = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(minFlow);
		List operatingPoints = new ArrayList();

		
		// The optional range ends and the nominal flow are passed to createAxisTicks together with
		// the value 50, over the span from minFlow to maxFlow.
		if (flow.getFlowRange().getMin() != null) {
			operatingPoints.add(flow.getFlowRange().getMin());
		}

		
		operatingPoints.add(Double.valueOf(reference.getValue()));

		
		if (flow.getFlowRange().getMax() != null) {
			operatingPoints.add(flow.getFlowRange().getMax());
		}

		Range chartRange = new Range(Double.valueOf(minFlow.getValue()), Double.valueOf(maxFlow.getValue()));
		List axisTicks = createAxisTicks(chartRange, operatingPoints, 50);

		for (int i = 0; i < axisTicks.size(); i++) {

			// Each tick yields one point on every line at the same x, so all five lines stay the
			// same length and aligned by index.
			workingFlow.setValue(((Double) axisTicks.get(i)).doubleValue());

			
			settings = computeOperatingPoint(workingFlow, userData);

			
			// ticks are sorted, so points are appended in order
			if (userData.primaryLine != null) {
				userData.primaryLine.addPoint(
						new ChartData.Point(settings.flowAttribute.getValue(), settings.maxFlow));
			}
			if (userData.secondaryLine != null) {
				userData.secondaryLine.addPoint(
						new ChartData.Point(settings.flowAttribute.getValue(), settings.maxVelocity));
			}
			if (userData.tertiaryLine != null) {
				userData.tertiaryLine.addPoint(
						new ChartData.Point(settings.flowAttribute.getValue(), -settings.maxVelocity));
			}
			if (userData.quaternaryLine != null) {
				userData.quaternaryLine.addPoint(
						new ChartData.Point(settings.flowAttribute.getValue(), settings.maxDensity));
			}
			if (userData.quinaryLine != null) {
				userData.quinaryLine.addPoint(
						new ChartData.Point(settings.flowAttribute.getValue(), settings.minVelocity));
			}
			
			// Keeps the accuracy of the most recent tick as a fallback for the accuracy detail.
			lastSetting = Double.valueOf(settings.maxVelocity);
			
			// Exact double equality: the accuracy detail is taken only from a tick that equals the
			// nominal flow, and only the first match is used.
			if (!calculatedMax && settings.flowAttribute.getValue() == reference.getValue()) {
				
				
				SizingResultDetail maxAccuracyDetail = new SizingResultDetail();
				result.getResultDetails().add(maxAccuracyDetail);
				maxAccuracyDetail.setType(SizingResultDetailType.ACCURACY);
				maxAccuracyDetail.setDetail(Double.valueOf(settings.maxVelocity));
				calculatedMax = true;
			}
		}

		// If no tick hit the nominal flow exactly, the accuracy at the last tick is reported
		// instead.
		if (calculatedMax == false && lastSetting != null) {

			
			SizingResultDetail maxAccuracyDetail = new SizingResultDetail();
			result.getResultDetails().add(maxAccuracyDetail);
			maxAccuracyDetail.setType(SizingResultDetailType.ACCURACY);
			maxAccuracyDetail.setDetail(lastSetting);
		}

		
		// It must come before the
		// marker points below, because addSizingPointChecked reads the settings and chart lines
		// back from result.getUserData().
		result.setUserData(userData);

		
		// The nominal flow is recorded as an important value.
		result.addImportantValue(Double.valueOf(reference.getValue()));

		
		// When isAboveFifty accepts the score, the optimal flow range is shaded green on all four
		// charts.
		if (CoreUtils.isAboveFifty(result.getRecommendationScore())) {
			
			int alpha = 100;
			ChartData.Color greenTint = (new ChartData.Color(ChartColors.greenTint.red, ChartColors.greenTint.green,
					ChartColors.greenTint.blue, alpha));

			Range area = new Range(Double.valueOf(optimalMinFlow.getValue()), Double.valueOf(optimalMaxFlow.getValue()));

			
			velocityChart.addMarkedArea(new ChartData.MarkedArea(area, greenTint));
			readingsChart.addMarkedArea(new ChartData.MarkedArea(area, greenTint));
			pressureDropChart.addMarkedArea(new ChartData.MarkedArea(area, greenTint));
			reynoldsChart.addMarkedArea(new ChartData.MarkedArea(area, greenTint));

		}

		
		// Only one branch runs: smoothing when a tolerance is nonzero; otherwise a step at the
		// velocity threshold if it lies inside the velocity range; otherwise a step at the flow
		// threshold.
		if ((userData.maxTemperature != null && userData.maxTemperature.doubleValue() != 0.0)
				|| (userData.maxFlow != null && userData.maxFlow.doubleValue() != 0.0)) {
			
			
			// Smooths the plus accuracy line with 0.125 and a flow value of one two-hundredth of
			// the maximum flow.
			smoothenLine(result, userData.secondaryLine, 0.125, maxFlow.getValue() / 200.0);
		}

		else if ((userData.minPressure != null)
				&& (userData.minPressure > ((PhysicalAttribute) range.getMin()).getValue())
				&& (userData.minPressure < ((PhysicalAttribute) range.getMax()).getValue())) {

			
			double lineVal;
			
			FlowAttribute lowSizingPoint;

			// The velocity threshold is turned into l/h, and points 0.001 l/h below and above it
			// mark both sides of the accuracy step.
			lineVal = computeVolumeFlow(userData.minPressure.doubleValue(), userData.scale);

			lowSizingPoint = (FlowAttribute) PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType
					.FLOW_RATE);
			
			lowSizingPoint.setFlowType(FlowType.volume);
			lowSizingPoint.setUnit(resources.getUnit(UnitType.FLOW_L_H));
			lowSizingPoint.setValue(lineVal - 0.001);

			
			convertFlowUnit(lowSizingPoint, reference.getUnit().getType(), reference.getFlowType(),
					userData.values, userData.physicalAttribute);

			
			// The point below the threshold is flagged as a penalty point; the one above only adds
			// chart points.
			addSizingPointChecked(result, lowSizingPoint, true, false);

			
			// The same attribute is reused, so its unit and flow type are reset here because
			// convertFlowUnit changed them in place.
			lowSizingPoint.setFlowType(FlowType.volume);
			lowSizingPoint.setUnit(resources.getUnit(UnitType.FLOW_L_H));
			lowSizingPoint.setValue(lineVal + 0.001);

			
			convertFlowUnit(lowSizingPoint, reference.getUnit().getType(), reference.getFlowType(),
					userData.values, userData.physicalAttribute);

			
			addSizingPointChecked(result, lowSizingPoint, false, false);
		}

		
		else if ((userData.maxPressure != null)
				&& (flowRateMax >= (userData.maxPressure * 1000.0))
				&& (flowRateMin <= (userData.maxPressure * 1000.0))) {

			
			FlowAttribute lowSizingPoint;

			lowSizingPoint = (FlowAttribute) PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType
					.FLOW_RATE);
			
			lowSizingPoint.setFlowType(FlowType.volume);
			lowSizingPoint.setUnit(resources.getUnit(UnitType.FLOW_M3_H));
			// Points 0.000001 m³/h on either side of the threshold, handled in the same way as the
			// velocity case.
			lowSizingPoint.setValue(userData.maxPressure.doubleValue() - 0.000001);

			
			convertFlowUnit(lowSizingPoint, reference.getUnit().getType(), reference.getFlowType(),
					userData.values, userData.physicalAttribute);

			
			addSizingPointChecked(result, lowSizingPoint, true, false);

			
			lowSizingPoint.setFlowType(FlowType.volume);
			lowSizingPoint.setUnit(resources.getUnit(UnitType.FLOW_M3_H));
			lowSizingPoint.setValue(userData.maxPressure.doubleValue() + 0.000001);

			
			convertFlowUnit(lowSizingPoint, reference.getUnit().getType(), reference.getFlowType(),
					userData.values, userData.physicalAttribute);

			
			addSizingPointChecked(result, lowSizingPoint, false, false);

		}

		return true;
	}

	
	@Override
	public final AbstractNumberFormatter getSettings() {
		
		// Returns a PrecisionNumberFormat configured through applyTo with this meter's
		// environment.
		PrecisionNumberFormat format = new PrecisionNumberFormat();
		format.applyTo(environment);
		return format;
	}

	@Override
	public final LanguageResource getLanguageResource() {
		
		// Name and description both come from the magnetic_principle bundle in this class's
		// package.
		return loadLanguageResource(getClass().getPackage().getName() + ".magnetic_principle", "principle.name");
	}

	@Override
	public final LanguageResource getDefaultLanguageResource() {
		
		return loadLanguageResource(getClass().getPackage().getName() + ".magnetic_principle", "principle.description");
	}

	@Override
	public final List getAllAttributes() {
		// Takes the superclass list, or a new one if it is null, and appends two tool buttons that
		// open database composites.
		List buttonDescriptors = super.getAllAttributes();
		if (buttonDescriptors == null) {
			buttonDescriptors = new ArrayList();
		}

		
		ServiceDescriptor conductivityService = new ServiceDescriptor();
		conductivityService.setName("toolButton.conductivityDatabase");
		conductivityService.setDescription(null);
		conductivityService
				.setType(ConductivityDatabaseComposite.class);
		buttonDescriptors.add(conductivityService);

		
		ServiceDescriptor databaseService = new ServiceDescriptor();
		databaseService.setName("toolButton.chemicalResistanceDatabase");
		databaseService.setDescription(null);
		databaseService.setType(ChemicalResistanceDatabaseComposite.class);

		buttonDescriptors.add(databaseService);
		return buttonDescriptors;
	}

	@Override
	public final List computeAttributes(com.garnelor.kross.event.FluidModel fluid,
			com.garnelor.kross.event.FluidModel userDemand,
			com.garnelor.kross.event.FluidModel maximum,
			com.garnelor.kross.event.FlowDefinition flowDefinition, List meterIds, Map options,
			Map errors) {
		
		// Adds no behaviour beyond the superclass version.
		return super.computeAttributes(fluid, userDemand, maximum, flowDefinition, meterIds, options, errors);
	}

	@Override
	public final RadioButtons getDisplaySettings() {
		return new AlwaysEnabledTool(this);
	}

	@Override
	public final boolean isCalibrated() {
		return true;
	}

	/**
	 * Marks the point as a suggestion point, so it is recorded through recordValue whether or not
	 * it already exists.
	 */
	@Override
	public final boolean checkSizing(SizingResult result, FlowAttribute pointFlow, boolean penaltyPoint) {
		return addSizingPointChecked(result, pointFlow, penaltyPoint, true);
	}

	
	/**
	 * Needs result.getUserData() to hold the MagneticFlowSettings from populateSizingResult. A
	 * point whose flow exactly matches an existing x on primaryLine is not added again. A
	 * suggestion takes precedence over a penalty, and a plain duplicate returns false.
	 */
	private boolean addSizingPointChecked(SizingResult result, FlowAttribute pointFlow, boolean penaltyPoint,
			boolean suggestionPoint) {


		MagneticFlowSettings userData = (MagneticFlowSettings) result.getUserData();

		
		boolean exists = false;
		
		for (Object val : userData.primaryLine.getPoints()) {
			
			
			if (((ChartData.Point) val).getX() == pointFlow.getValue()) {
				exists = true;
				break;
			}

		}

		
		if (exists == true) {

			
			if (suggestionPoint) {
				
				
				result.recordValue(Double.valueOf(pointFlow.getValue()));
				return true;
			}

			
			else if (penaltyPoint) {
				
				
				result.addImportantValue(Double.valueOf(pointFlow.getValue()));
				return true;
			}

			
			logger.debug("point at " + pointFlow.getValue() + " " + pointFlow.getUnit().getType() + " already exists");
			return false;
		}

		
		// A new point is computed and inserted into every line at its sorted position.
		FlowSettings settings = computeOperatingPoint(pointFlow, userData);

		
		addChartPoint(settings, userData);

		
		if (suggestionPoint) {

			
			result.recordValue(Double.valueOf(pointFlow.getValue()));

		} else if (penaltyPoint) {

			
			result.addImportantValue(Double.valueOf(pointFlow.getValue()));
		}

		return true;
	}

	/**
	 * Adds 0.1 × maxFlowRate / flowRate to the base. For example, flowRate 0.5, minAccuracy 0.2
	 * and maxFlowRate 0.5 give 0.2 + 0.1 = 0.3. Callers pass a velocity as flowRate, and a zero
	 * value gives Infinity.
	 */
	private static double computeAccuracy(double flowRate, double minAccuracy, double maxFlowRate) {
		
		double tolerance = maxFlowRate / flowRate * 0.001 * 100.0;

		return minAccuracy + tolerance;
	}

	// velocity in m/s and diameter in m give a volume flow in l/h
	private static double computeVolumeFlow(double velocity, double diameter) {
		
		
		// π·d²/4 is the pipe area, and 3.6E06 turns m³/s into l/h (1000 l × 3600 s).
		double volumeFlowInLH = velocity * (diameter * Math.PI * diameter / 4.0) * 3.6E06;

		return volumeFlowInLH;
	}

	// inserts the operating point into every chart line, keeping the lines sorted by flow
	private static void addChartPoint(FlowSettings settings, MagneticFlowSettings magSettings) {

		// Finds the first point with a larger x; a point with an equal x goes after it. The same
		// index is used on every line, which relies on all lines being filled in step and having
		// primaryLine set.
		Iterator it = magSettings.primaryLine.getPoints().iterator();
		int index = 0;

		while (it.hasNext()) {
			
			ChartData.Point point = (ChartData.Point) it.next();

			if (point.getX() > settings.flowAttribute.getValue()) {
				break;
			}

			index++;
		}

		
		magSettings.primaryLine.getPoints().add(index,
				new ChartData.Point(settings.flowAttribute.getValue(), settings.maxFlow));

		
		if (magSettings.secondaryLine != null) {
			magSettings.secondaryLine.getPoints().add(index,
					new ChartData.Point(settings.flowAttribute.getValue(), settings.maxVelocity));
		}

		
		if (magSettings.tertiaryLine != null) {
			magSettings.tertiaryLine.getPoints().add(index, new ChartData.Point(settings.flowAttribute.getValue(), -settings.maxVelocity));
		}

		
		if (magSettings.quaternaryLine != null) {
			magSettings.quaternaryLine.getPoints().add(index,
					new ChartData.Point(settings.flowAttribute.getValue(), settings.maxDensity));
		}

		
		if (magSettings.quinaryLine != null) {
			magSettings.quinaryLine.getPoints().add(index,
					new ChartData.Point(settings.flowAttribute.getValue(), settings.minVelocity));
		}
	}

	
	/**
	 * Computes velocity, Reynolds number, pressure drop and accuracy for one flow. FlowSettings
	 * then holds: minFlow in l/h, maxFlow as velocity in m/s, minVelocity as Reynolds number,
	 * minDensity as drop in mbar, maxDensity as drop in userData.unit, and maxVelocity as accuracy
	 * in %.
	 */
	private FlowSettings computeOperatingPoint(FlowAttribute pointOfFlow, MagneticFlowSettings userData) {

		
		FlowSettings settings = new FlowSettings();

		
		// The caller's attribute itself is stored, so its value must be read before the caller
		// changes it again.
		settings.flowAttribute = pointOfFlow;

		
		// A copy is converted so that the caller's flow keeps its unit.
		FlowAttribute stdFlow = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(pointOfFlow);

		
		convertFlowUnit(stdFlow, UnitType.FLOW_L_H, FlowType.volume, userData.values,
				userData.physicalAttribute);

		// This is the l/h value; the next step turns it into velocity. For example, 28274 l/h in a
		// 0.1 m pipe gives 1 m/s.
		settings.minFlow = stdFlow.getValue();


		// flow velocity in m/s
		settings.maxFlow = settings.minFlow / 3.6E06 * 4.0
				/ (userData.scale * Math.PI * userData.scale);

		// Reynolds number
		settings.minVelocity = userData.maxConcentration == 0.0 ? 0.0
				: userData.minConcentration * settings.maxFlow * userData.scale / userData.maxConcentration;



		// The branch is chosen by the pressure loss algorithm label set in populateSizingResult.
		if (userData.label.equals("round")) {
			
			
			// friction factor for laminar and turbulent flow
			double lambda = 0.0;
			
			// Reynolds number bands are split at 2320 and 100000.
			if (settings.minVelocity <= 2320.0) {
				
				
				// Laminar friction factor. For example, Re 1600 gives 0.04.
				lambda = 64.0 / settings.minVelocity;

			} else if (settings.minVelocity <= 100000.0) {
				
				
				// Blasius relation. For example, Re 10000 gives 0.3164 × 0.1 = 0.03164.
				lambda = 0.3164 * Math.pow(settings.minVelocity, (-0.25));

			} else {
				
				
				lambda = 3.2E-3 + 0.221 * Math.pow(settings.minVelocity, (-0.237));
			}

			// Darcy–Weisbach in Pa, divided by 100 to give mbar. For example, ρ 1000, λ 0.02, v 2,
			// L 0.2 and d 0.1 give 80 Pa, which is 0.8 mbar.
			settings.minDensity = userData.minConcentration / 2.0 * lambda * settings.maxFlow * settings.maxFlow
					* userData.offset / userData.scale / 100.0;

		} else if (userData.label.equals("rectangular")) {

			// The rectangular factor times the velocity squared is treated as mbar, the unit used
			// by the next step.
			settings.minDensity = userData.nominalValue * settings.maxFlow * settings.maxFlow;

		} else {

			
			// Any other label stops sizing with an unchecked exception.
			String errorMsg = "the pressure loss algorithm '" + userData.label + "' is not implemented";
			logger.error(errorMsg);
			throw new RuntimeException(errorMsg);
		}

		
		// The mbar drop is converted to the display unit chosen in populateSizingResult.
		PhysicalAttribute maxDensity = PhysicalAttributeFactory.createAttributeWithUnit(
				com.garnelor.kross.core.types.PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_MBAR),
				settings.minDensity);

		convertAttributeUnit(maxDensity, userData.unit.getType(), userData.values);
		settings.maxDensity = maxDensity.getValue();


		// The velocity threshold is compared with velocity, and the flow threshold is compared in
		// l/h against m³/h × 1000. At or below the threshold the low-flow pair is used, otherwise
		// the base pair. The base pair is read in every path, so it must be set.
		if ((userData.minPressure != null) && (userData.minFlow != null)
				&& (userData.maxFlow != null)) {

			if (settings.maxFlow <= userData.minPressure) {
				settings.maxVelocity = computeAccuracy(settings.maxFlow, userData.minFlow.doubleValue(),
						userData.maxFlow.doubleValue());
			} else {
				settings.maxVelocity = computeAccuracy(settings.maxFlow, userData.minTemperature.doubleValue(),
						userData.maxTemperature.doubleValue());
			}

		} else if ((userData.maxPressure != null) && (userData.minFlow != null)
				&& (userData.maxFlow != null)) {

			if (settings.minFlow <= userData.maxPressure * 1000.0) {
				settings.maxVelocity = computeAccuracy(settings.maxFlow, userData.minFlow.doubleValue(),
						userData.maxFlow.doubleValue());
			} else {
				settings.maxVelocity = computeAccuracy(settings.maxFlow, userData.minTemperature.doubleValue(),
						userData.maxTemperature.doubleValue());
			}

		} else {
			
			settings.maxVelocity = computeAccuracy(settings.maxFlow, userData.minTemperature.doubleValue(),
					userData.maxTemperature.doubleValue());
		}

		return settings;
	}
}
