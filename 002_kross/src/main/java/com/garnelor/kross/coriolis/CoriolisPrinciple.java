/*
 * Sizes Coriolis mass flow meters for a fluid and a flow definition. calculateResult reads the
 * sizing_algorithm parameter and hands off to one of six size methods. Each size method converts
 * fluid properties and meter limits to SI units, samples flows across the meter's range, and fills
 * a SizingResult with detail rows, statuses and velocity, accuracy and pressure-drop charts. The
 * per-sample physics sits in the matching compute*Point method, which returns a FlowRecord; every
 * variant except the one behind sizeOptigas takes its pressure drop from computePressureLoss,
 * using coefficients that computeTubeParameters must first store in the shared record. Each size
 * method stores that record as the result's user data under its algorithm label, so checkSizing
 * can later dispatch on the label and addChartPoint can add an extra flow to the same chart lines.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.model.lean.SizingStatus;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.status.CalculationOutOfRange;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.core.util.ToleranceComparator;
import com.garnelor.kross.fluid.PrecisionNumberFormat;
import com.garnelor.kross.sizing.AbstractMeter;
import com.garnelor.kross.sizing.SizingLevel;
import com.garnelor.kross.swt.widgets.RadioButtons;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public final class CoriolisPrinciple extends AbstractMeter {

	/**
	 * Algorithm keys. calculateResult compares the sizing_algorithm parameter with these six
	 * strings, and each size method stores its key as the record label that checkSizing dispatches
	 * on later. Changing a key therefore means changing the matching sizing_algorithm values in
	 * the meter parameters as well.
	 */
	private static String straightTubeName = "straight tube";
	private static String splitTubeName = "split tube";
	private static String lowFlowName = "low flow";
	private static String optimassName = "optimass";
	private static String optibatchName = "optibatch";
	private static String optigasName = "optigas";

	@Override
	public final MeasuringPrincipleType getMeasuringPrinciple() {
		return MeasuringPrincipleType.MASS;
	}

	@Override
	public final String getDeviceName() {
		return "Coriolis";
	}

	/**
	 * Temperature, pressure, density and viscosity are requested for every fluid. Gaseous fluids
	 * add molecular weight and the specific-heat ratio, which computeSpeedOfSound needs together
	 * with temperature. Custom gaseous fluids also add the compressibility factor.
	 */
	@Override
	public final List getValuesFor(final FluidModel fluidModel) {
		List<PhysicalAttributeType> selectedAttributes = new ArrayList<PhysicalAttributeType>();
		selectedAttributes.add(PhysicalAttributeType.TEMPERATURE);
		selectedAttributes.add(PhysicalAttributeType.PRESSURE);
		selectedAttributes.add(PhysicalAttributeType.DENSITY);
		selectedAttributes.add(PhysicalAttributeType.VISCOSITY);
		if (fluidModel.getFluid().getAggregateType() == AggregateType.GASEOUS) {
			selectedAttributes.add(PhysicalAttributeType.MOL_WEIGHT);
			selectedAttributes.add(PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS);
		}
		if (fluidModel.getFluid() != null && fluidModel.getFluid().getFluidType() == FluidType.CUSTOM_GASEOUS) {
			selectedAttributes.add(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
		}
		return selectedAttributes;
	}

	@Override
	public final FluidService getCalculationState() {
		return new GasCalculator();
	}

	@Override
	public final UnitConverter getUnitConverter() {
		return new DensityUnitDefaults();
	}

	/**
	 * Both pressure references, absolute and gauge, are listed as dependent attributes.
	 */
	@Override
	public final List getDependentAttributes() {
		List<PressureReferenceType> dependent = new ArrayList<PressureReferenceType>();
		dependent.add(PressureReferenceType.absolute);
		dependent.add(PressureReferenceType.gauge);
		return dependent;
	}

	/**
	 * Seven meter workbooks are loaded from this class's package. substring(1) drops the first
	 * character of getPackagePath() before each file name is appended.
	 */
	@Override
	protected final List getMeterResources() {
		List<String> codes = new ArrayList<String>();
		codes.add(getPackagePath().substring(1) + "optimass_1000.xls");
		codes.add(getPackagePath().substring(1) + "optimass_2000.xls");
		codes.add(getPackagePath().substring(1) + "optimass_3000.xls");
		codes.add(getPackagePath().substring(1) + "optibatch_4000.xls");
		codes.add(getPackagePath().substring(1) + "optigas_5000.xls");
		codes.add(getPackagePath().substring(1) + "optimass_6000.xls");
		codes.add(getPackagePath().substring(1) + "optimass_7000.xls");
		return codes;
	}

	@Override
	@SneakyThrows
	protected final SizingResult calculateResult(final FluidModel fluidModel, final boolean verifyOnly, final SizingLevel sizingLevel, final FlowDefinition flowDefinition, final Meter meter, final MeterCombination combination, final List calculablePhysicalAttributes,
			final Map resultValues) {
		SizingResult sizingResult = new SizingResult();
		sizingResult.setRecommendationScore(75);
		sizingResult.setMeterCombination(combination);
		sizingResult.setMeterShortIdentifier(combination.formatMeter(meter));
		sizingResult.setMeterShortIdentifierResultList(combination.formatMeterByKey(meter));
		sizingResult.setResultData(new ArrayList());
		sizingResult.setResultDetails(new ArrayList());
		sizingResult.setSizingStatuses(new ArrayList());
		String algorithm = (String) getResultValue("sizing_algorithm", calculablePhysicalAttributes, String.class);
		if (algorithm == null) {
			SizingStatus status = createMissingParameterStatus(meter, "sizing_algorithm", environment.getMessageBundle());
			sizingResult.getSizingStatuses().add(status);
			sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
			return sizingResult;
		}
		// The comparison is exact and case-sensitive, so a parameter value must match one of the
		// six keys character for character.
		if (algorithm.equals(optimassName)) {
			sizeOptimass(fluidModel, flowDefinition, meter, calculablePhysicalAttributes, sizingResult);
		} else if (algorithm.equals(straightTubeName)) {
			sizeStraightTube(fluidModel, flowDefinition, meter, calculablePhysicalAttributes, sizingResult);
		} else if (algorithm.equals(splitTubeName)) {
			sizeSplitTube(fluidModel, flowDefinition, meter, calculablePhysicalAttributes, sizingResult);
		} else if (algorithm.equals(lowFlowName)) {
			sizeLowFlow(fluidModel, flowDefinition, meter, calculablePhysicalAttributes, sizingResult);
		} else if (algorithm.equals(optibatchName)) {
			sizeOptibatch(fluidModel, flowDefinition, meter, calculablePhysicalAttributes, sizingResult);
		} else if (algorithm.equals(optigasName)) {
			sizeOptigas(fluidModel, flowDefinition, meter, calculablePhysicalAttributes, sizingResult);
		} else {
			throw new StatusException(new UnhandledExceptionStatus(null, "sizing.unknownAlgorithm").addMessageParameter("combination", combination.formatMeter(meter)).addMessageParameter("measuringPrinciple", "Coriolis").addMessageParameter("algorithm", algorithm));
		}
		return sizingResult;
	}

	/**
	 * Sizes with the multi-tube model. Velocity uses the tube count from number_of_tubes. Accuracy
	 * depends on the base and nominal errors and, for liquids, on a zero-stability margin. Gas
	 * runs are capped by a drawn choked-flow marker and a hidden maximum-velocity marker. Returns
	 * true on every path; all outcomes are written into sizingResult.
	 */
	private boolean sizeOptimass(final FluidModel fluidModel, final FlowDefinition flowDefinition, final Meter meter, final List calculablePhysicalAttributes, final SizingResult sizingResult) {
		ResourceBundle messages = environment.getMessageBundle();
		SizingResultDetail nominalSizeDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalSizeDetail);
		nominalSizeDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
		// The combination's nominal_size feature value is mapped to its item name for the first
		// detail row. That row is therefore present even when sizing stops early below.
		long feature_value = sizingResult.getMeterCombination().getFeatureValue("nominal_size");
		nominalSizeDetail.setDetail(meter.findFeature("nominal_size").findItem(feature_value).getName());

		CalculablePhysicalAttribute calculablePhysicalAttribute;
		PhysicalAttribute attribute;
		Double density = null;
		Double viscosity = null;
		PhysicalAttribute operatingPressure = null;
		PhysicalAttribute operatingTemperature = null;
		List unitTypes = getItemNames(fluidModel);
		// Density and viscosity are taken in kg/m³ and N·s/m² because the velocity, Reynolds and
		// pressure-loss formulas assume SI units. Pressure and temperature are only copied,
		// keeping the user's units for the limit checks and the pressure chart axis.
		for (Iterator iterator = fluidModel.getAttributes().iterator(); iterator.hasNext();) {
			calculablePhysicalAttribute = (CalculablePhysicalAttribute) iterator.next();
			attribute = calculablePhysicalAttribute.getPhysicalAttribute();
			switch (attribute.getType()) {

				case DENSITY:
					// temp is created in the target unit. After combineAttributes its value is
					// read as the density in kg/m³.
					PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, resources.getUnit(UnitType.DENS_KG_M3), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					density = temp.getValue();
					break;

				case VISCOSITY:
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VISCOSITY, resources.getUnit(UnitType.VISC_NS_M2), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					viscosity = temp.getValue();
					break;

				case PRESSURE:
					// The copy keeps the user's unit, and that unit later labels the pressure
					// chart and its points. Sizing therefore needs a pressure attribute in the
					// fluid model.
					operatingPressure = PhysicalAttributeFactory.copyAttribute(attribute);
					break;

				case TEMPERATURE:
					operatingTemperature = PhysicalAttributeFactory.copyAttribute(attribute);
					break;

				default:
					break;
			}
		}

		// The speed of sound is null unless the fluid supplies temperature, specific-heat ratio
		// and molecular weight. The gas branches below multiply by it, so gas sizing needs all
		// three.
		Double speedOfSound = computeSpeedOfSound(fluidModel, unitTypes);
		PhysicalAttribute normDensity = null;
		// normDensity is passed to every flow conversion so that norm-volume units can be turned
		// into mass flow. It stays null when no norm density is defined.
		if (flowDefinition != null && flowDefinition.getNormDensity() != null) {
			normDensity = flowDefinition.getNormDensity().getPhysicalAttribute();
		}
		// Temperature and pressure are checked against the meter limits. Sizing continues whatever
		// the outcome.
		checkOperatingLimits(sizingResult, operatingTemperature, operatingPressure, calculablePhysicalAttributes, unitTypes);
		// velocity_max is brought to m/s in place, so that the marker flows computed from it come
		// out in kg/s.
		PhysicalAttribute velocity_max = (PhysicalAttribute) getResultValue("velocity_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(velocity_max, UnitType.VELOCITY_M_S, unitTypes);
		double velocityMaxValue = velocity_max.getValue();
		Double mach_no_max = (Double) getResultValue("mach_no_max", calculablePhysicalAttributes, Double.class);
		// Each flow limit is converted twice in place. It first goes to kg/s, so the SI value can
		// be captured for comparison with computed mass flows. It then goes to the unit and flow
		// type of the user's nominal flow, so the attribute can be shown and sampled on the chart
		// axis. The value must be read between the two conversions.
		FlowAttribute flow_min = (FlowAttribute) getResultValue("flow_min", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_min, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMinValue = flow_min.getValue();
		convertFlowUnit(flow_min, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute flow_max = (FlowAttribute) getResultValue("flow_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_max, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMaxValue = flow_max.getValue();
		convertFlowUnit(flow_max, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		// nominal_flow is the meter's own rated flow parameter, not the user's nominal flow in
		// flowDefinition. Its kg/s value feeds the accuracy formula through the record.
		FlowAttribute nominal_flow = (FlowAttribute) getResultValue("nominal_flow", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(nominal_flow, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double nominalFlowValue = nominal_flow.getValue();
		convertFlowUnit(nominal_flow, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		// The meter's rated flow, already converted to the user's unit, becomes the second detail
		// row.
		SizingResultDetail nominalFlowDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalFlowDetail);
		nominalFlowDetail.setType(SizingResultDetailType.NOMINAL_FLOW);
		nominalFlowDetail.setDetail((FlowAttribute) PhysicalAttributeFactory.copyAttribute(nominal_flow));
		// zeroStabilityMargin stays null for gas. That switches computeOptimassPoint to the
		// accuracy formula without a margin.
		Double zeroStabilityMargin = null;
		Double baseError;
		if (fluidModel.getFluid().getAggregateType() == AggregateType.GASEOUS) {
			baseError = (Double) getResultValue("base_error_gaseous", calculablePhysicalAttributes, Double.class);
		} else {
			// Any aggregate other than gas or liquid ends sizing with an unsupported-aggregate
			// status and a lowered score. The size and rated-flow detail rows were already added
			// at that point.
			if (fluidModel.getFluid().getAggregateType() != AggregateType.LIQUID) {
				SizingStatus status = createAggregateNotSupportedStatus(fluidModel.getFluid().getAggregateType(), messages);
				sizingResult.getSizingStatuses().add(status);
				sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
				return true;
			}
			baseError = (Double) getResultValue("base_error_liquid", calculablePhysicalAttributes, Double.class);
			zeroStabilityMargin = (Double) getResultValue("liquid_zero_stability_margin", calculablePhysicalAttributes, Double.class);
		}
		Double nominalError = (Double) getResultValue("nominal_error", calculablePhysicalAttributes, Double.class);
		Range accuracyLimits;

		// For gas on meters whose identifier starts with the prefix tested here, the minimum flow
		// is replaced by the flow at which base error plus nominalError·rated/ṁ equals
		// gas_minimum_flow_accuracy, that is ṁ = nominalError·rated/(gasMinAccuracy − baseError).
		// Example: base 0.5, limit 1.0, nominal error 0.1 and rated 10 kg/s give 0.1·10/0.5 = 2
		// kg/s, where the accuracy is 0.5 + 0.1·10/2 = 1.0. The accuracy axis is ±5.5 for these
		// meters and ±2.5 otherwise.
		if (fluidModel.getFluid().getAggregateType() == AggregateType.GASEOUS && sizingResult.getMeterShortIdentifier().startsWith("OPTIMASS 6000")) {
			Double gasMinAccuracy = (Double) getResultValue("gas_minimum_flow_accuracy", calculablePhysicalAttributes, Double.class);
			flowMinValue = 1.0D / ((gasMinAccuracy - baseError) / (nominalError * nominalFlowValue));

			// The new minimum is written into a copy that is explicitly set to kg/s mass flow,
			// then converted back to the user's unit. flow_min and the chart's flow carrier move
			// with it.
			FlowAttribute tempFlowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow_min);
			tempFlowAttribute.setValue(flowMinValue);
			tempFlowAttribute.setUnit(resources.getUnit(UnitType.MASS_KG_S));
			tempFlowAttribute.setFlowType(FlowType.mass);
			convertFlowUnit(tempFlowAttribute, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
			flow_min = tempFlowAttribute;

			accuracyLimits = new Range(Double.valueOf(-5.5D), Double.valueOf(5.5D));
		} else {
			accuracyLimits = new Range(Double.valueOf(-2.5D), Double.valueOf(2.5D));
		}

		// The record bundles what computeOptimassPoint and computePressureLoss read, under field
		// names that do not match their contents. maxValue is density, stepValue viscosity,
		// nominalSize the base error, flowRate the nominal error, velocityValue the zero-stability
		// margin, and pressureDrop the rated flow in kg/s.
		SizingRecord sizingRecord = new SizingRecord();
		sizingRecord.label = optimassName;
		sizingRecord.attribute = normDensity;
		sizingRecord.items = unitTypes;
		sizingRecord.maxValue = density;
		sizingRecord.stepValue = viscosity;
		sizingRecord.nominalSize = baseError;
		sizingRecord.flowRate = nominalError;
		sizingRecord.velocityValue = zeroStabilityMargin;
		sizingRecord.pressureDrop = nominalFlowValue;
		// computeTubeParameters must run before the markers and the sampling loop. It fills
		// limitValue with the tube count and minValue with the tube diameter in metres, and both
		// are used there.
		computeTubeParameters(sizingRecord, calculablePhysicalAttributes);
		List<ChartLegendEntry> markers = new ArrayList<ChartLegendEntry>();
		// Gas only. Each marker is a mass-flow cap in kg/s: a velocity times the tube count times
		// one tube's cross-section π/4·d² times density. The choked-flow marker uses mach_no_max
		// times the speed of sound and is drawn. The maximum-velocity marker is hidden, and once
		// it is passed sampling stops.
		if (fluidModel.getFluid().getAggregateType() == AggregateType.GASEOUS) {
			ChartLegendEntry marker = new ChartLegendEntry();
			markers.add(marker);
			marker.visible = true;
			// Example: Mach limit 0.3, speed of sound 343 m/s, 2 tubes, d 0.02 m and density 10
			// kg/m³ give 102.9·2·3.1416e-4·10 ≈ 0.647 kg/s.
			marker.chartValue = Double.valueOf(mach_no_max.doubleValue() * speedOfSound.doubleValue()) * sizingRecord.limitValue * (0.7853981633974483D * sizingRecord.minValue * sizingRecord.minValue * density);
			marker.languageResource = environment.getResource("resultMarker.chokedFlow");
			marker.color = ChartColors.fromChartColor(ChartColors.orange);
			marker = new ChartLegendEntry();
			markers.add(marker);
			marker.visible = false;
			marker.chartValue = velocityMaxValue * sizingRecord.limitValue * (0.7853981633974483D * sizingRecord.minValue * sizingRecord.minValue * density);
			marker.languageResource = environment.getResource("resultMarker.maxVelocity");
			marker.color = ChartColors.fromChartColor(ChartColors.orange);
			// If even the maximum-velocity cap lies below the meter's minimum flow, no point can
			// be sized. A velocity_too_high error is recorded with the velocity limit in m/s
			// filled into its message, the score is lowered, and sizing ends.
			if (marker.chartValue < flowMinValue) {
				SizingStatus status = new SizingStatus();
				status.setId("velocity_too_high");
				status.setSeverity(MessageSeverity.error);
				status.setMessage(messages.getString(new StringBuilder().append("sizingStatus.").append(status.getId()).toString()).replace("${maxVelocityValue}", Double.toString(velocityMaxValue)).replace("${maxVelocityUnit}", "m/s"));
				sizingResult.getSizingStatuses().add(status);
				sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
				return true;
			}
		}
		// Markers are ordered with LineValueComparator because the sampling loop tests them in
		// list order and acts on the first one exceeded.
		Collections.sort(markers, new LineValueComparator(this));

		// All three charts share this flow-axis label in the user's flow unit. For norm-volume
		// flow with a norm condition, the condition's name is appended in parentheses.
		FatUnit nominalFlowUnit = resources.toFatUnit(flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit());
		LanguageResource flowLabel;
		if (((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType() == FlowType.norm_volume && flowDefinition.getNormCondition() != null) {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate", "chart.flowNorm" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("] (").append(flowDefinition.getNormCondition().getName()).append(")").toString());
		} else {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("]").toString());
		}
		// Velocity is always charted in m/s, while pressure drop uses the unit of the operating
		// pressure.
		Unit velocityUnit = resources.getUnit(UnitType.VELOCITY_M_S);
		FatUnit velocityUnitSpaced = resources.toFatUnit(velocityUnit);
		LanguageResource velocityLine = environment.getResource("chart.velocity");
		LanguageResource velocityMessage = environment.getResources(Arrays.asList(new String[] { "chart.velocity" }), new StringBuilder().append("${0} [").append(velocityUnitSpaced.getName()).append("]").toString());
		LanguageResource accuracyLine = environment.getResource("chart.accuracy");
		LanguageResource accuracyMessage = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0} [%]");
		LanguageResource accuracyMinusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}- [%]");
		LanguageResource accuracyPlusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}+ [%]");
		Unit pressureUnit = operatingPressure.getUnit();
		FatUnit pressureUnitSpaced = resources.toFatUnit(pressureUnit);
		LanguageResource pressureLine = environment.getResource("chart.pressureDrop");
		LanguageResource pressureMessage = environment.getResources(Arrays.asList(new String[] { "chart.pressureDrop" }), new StringBuilder().append("${0} [").append(pressureUnitSpaced.getName()).append("]").toString());
		// Each chart is added to resultData paired with its title resource, in the order velocity,
		// accuracy, pressure drop.
		ChartData velocityChart = new ChartData();
		ChartData.Color errorColor = ChartColors.fromChartColor(ChartColors.blue);
		ChartData.Line velocityLinePoints = new ChartData.Line(velocityMessage, errorColor);
		velocityChart.addLine(velocityLinePoints);
		velocityChart.setChartTitle(velocityLine);
		velocityChart.setDomainLabel(flowLabel);
		velocityChart.setRangeLabel(velocityMessage);
		velocityChart.setYValueType(PhysicalAttributeType.VELOCITY);
		sizingResult.getResultData().add(new AnchorPair(velocityLine, velocityChart));
		ChartData accuracyChart = new ChartData();
		// The accuracy chart carries a plus line and a minus line in the same colour, mirrored
		// around zero.
		ChartData.Line accuracyLinePoints = new ChartData.Line(accuracyPlusLine, errorColor);
		ChartData.Line accuracyMinusLinePoints = new ChartData.Line(accuracyMinusLine, errorColor);
		accuracyChart.addLine(accuracyLinePoints);
		accuracyChart.addLine(accuracyMinusLinePoints);
		accuracyChart.setChartTitle(accuracyLine);
		accuracyChart.setDomainLabel(flowLabel);
		accuracyChart.setRangeLabel(accuracyMessage);
		accuracyChart.setRangeLimits(accuracyLimits);
		sizingResult.getResultData().add(new AnchorPair(accuracyLine, accuracyChart));
		ChartData pressureChart = new ChartData();
		ChartData.Line pressureLinePoints = new ChartData.Line(pressureMessage, errorColor);
		pressureChart.addLine(pressureLinePoints);
		pressureChart.setChartTitle(pressureLine);
		pressureChart.setDomainLabel(flowLabel);
		pressureChart.setRangeLabel(pressureMessage);
		pressureChart.setYValueType(PhysicalAttributeType.PRESSURE);
		sizingResult.getResultData().add(new AnchorPair(pressureLine, pressureChart));
		// flowAttribute is a reusable carrier with flow_min's unit and flow type; each sample only
		// overwrites its value.
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow_min);
		// flows starts with the user's minimum, nominal and maximum flows; each range end is
		// included only when it is set.
		List flows = new ArrayList();
		if (flowDefinition.getFlowRange().getMin() != null) {
			flows.add(flowDefinition.getFlowRange().getMin());
		}
		flows.add(Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()));
		if (flowDefinition.getFlowRange().getMax() != null) {
			flows.add(flowDefinition.getFlowRange().getMax());
		}
		// The sample list comes from createAxisTicks over the meter's range in the user's unit.
		// buildFlowSamples then inserts up to nine points around the user's nominal flow into that
		// list in place.
		Range flowRange = new Range(Double.valueOf(flow_min.getValue()), Double.valueOf(flow_max.getValue()));
		flows = createAxisTicks(flowRange, flows, 100);
		buildFlowSamples(flows, flowDefinition.getNominalFlow().getPhysicalAttribute().getValue(), flowDefinition.getFlowRange());
		// Sampling state. lastAccuracy and lastPressureDrop keep the latest in-limit values for
		// the fallback details, and maximumFlow keeps the last flow sampled inside the limits.
		// withinLimits turns false for good once the hidden maximum-velocity marker has been
		// passed.
		boolean nominalFlowDetailSet = false;
		Double lastAccuracy = null;
		PhysicalAttribute lastPressureDrop = null;
		boolean withinLimits = true;
		PhysicalAttribute maximumFlow = null;
		Double mach = null;
		// The chart lines and the pressure unit type go into the record before it becomes the
		// result's user data. checkSizing and addChartPoint can then add points to the same lines
		// later.
		sizingRecord.unitType = pressureUnit.getType();
		sizingRecord.chartLine1 = velocityLinePoints;
		sizingRecord.chartLine2 = accuracyLinePoints;
		sizingRecord.chartLine3 = accuracyMinusLinePoints;
		sizingRecord.chartLine4 = pressureLinePoints;
		sizingResult.setUserData(sizingRecord);
		// Each sample is converted to kg/s so it can be compared with the SI limits captured
		// above.
		for (int i = 0; i < flows.size(); i++) {
			Double flow = (Double) flows.get(i);
			flowAttribute.setValue(flow.doubleValue());
			FlowAttribute massFlowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flowAttribute);
			convertFlowUnit(massFlowAttribute, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
			double massFlow = massFlowAttribute.getValue();
			// For gas, markers are tested in order. A marker already selected is skipped, and a
			// selected hidden marker ends in-limit sampling. The first unselected marker whose cap
			// the sample exceeds is selected, the flow is clamped to that cap, and the index is
			// stepped back so the same user flow is handled again against the remaining markers.
			// Each marker is selected only once, so a sample repeats at most once per marker.
			if (fluidModel.getFluid().getAggregateType() == AggregateType.GASEOUS) {
				for (ChartLegendEntry marker : markers) {
					if (marker.selected) {
						if (!marker.visible) {
							withinLimits = false;
						}
						continue;
					}
					if (massFlow > marker.chartValue) {
						marker.selected = true;
						massFlow = marker.chartValue;
						// the current sample is processed again in the next iteration
						i--;
						// A clamped flow is charted only when it lies inside the meter limits. It
						// is converted back to the user's unit, replaces flowAttribute, and gets a
						// marker on all three charts. A clamped flow outside the limits fails the
						// range test below, so no point is added for it.
						if (!(massFlow > flowMaxValue) && !(massFlow < flowMinValue)) {
							massFlowAttribute.setValue(massFlow);
							convertFlowUnit(massFlowAttribute, flowAttribute.getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
							flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(massFlowAttribute);
							velocityChart.addMarker(new ChartData.Marker(marker.languageResource, marker.color, flowAttribute.getValue()));
							accuracyChart.addMarker(new ChartData.Marker(marker.languageResource, marker.color, flowAttribute.getValue()));
							pressureChart.addMarker(new ChartData.Marker(marker.languageResource, marker.color, flowAttribute.getValue()));
						}
						break;
					}
				}
			}
			// No point is added once withinLimits is false. The range test compares kg/s values,
			// passing a tolerance of 1.0E-07 to ToleranceComparator.
			if (withinLimits && !ToleranceComparator.isGreater(massFlow, flowMaxValue, 1.0E-07D) && !ToleranceComparator.isLess(massFlow, flowMinValue, 1.0E-07D)) {
				maximumFlow = PhysicalAttributeFactory.copyAttribute(flowAttribute);
				// neededRecord holds the velocity in flowMaximum, the accuracy in flowScale, and
				// the pressure drop in bar in flowOffset.
				FlowRecord neededRecord = computeOptimassPoint(flowAttribute, sizingRecord);
				velocityLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowMaximum));
				if (fluidModel.getFluid().getAggregateType() == AggregateType.GASEOUS) {
					// The Mach number is the velocity divided by the speed of sound.
					mach = neededRecord.flowMaximum / speedOfSound;
				}
				// The pressure drop comes back in bar and is converted to the operating pressure's
				// unit for both the chart and the detail row.
				PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), neededRecord.flowOffset);
				convertAttributeUnit(temp, pressureUnit.getType(), unitTypes);
				lastPressureDrop = temp;
				pressureLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), temp.getValue()));
				lastAccuracy = neededRecord.flowScale;
				accuracyLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowScale));
				accuracyMinusLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), -neededRecord.flowScale));
				// The accuracy, pressure-drop and Mach details are taken at the sample exactly
				// equal to the user's nominal flow. The exact double comparison works because
				// buildFlowSamples inserts that same value when it lies within the sampled range.
				if (!nominalFlowDetailSet && flow.doubleValue() == flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()) {
					SizingResultDetail accuracyDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(accuracyDetail);
					accuracyDetail.setType(SizingResultDetailType.ACCURACY);
					accuracyDetail.setDetail(Double.valueOf(neededRecord.flowScale));
					SizingResultDetail pressureDropDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(pressureDropDetail);
					pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
					pressureDropDetail.setDetail(temp);
					if (mach != null) {
						SizingResultDetail machDetail = new SizingResultDetail();
						sizingResult.getResultDetails().add(machDetail);
						machDetail.setType(SizingResultDetailType.UNSPECIFIED);
						machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
						machDetail.setDetail(mach);
					}
					nominalFlowDetailSet = true;
				}
			}
		}
		// If the nominal flow was never sampled inside the limits, the details fall back to the
		// values of the last in-limit sample.
		if (!nominalFlowDetailSet) {
			if (lastAccuracy != null) {
				SizingResultDetail accuracyDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(accuracyDetail);
				accuracyDetail.setType(SizingResultDetailType.ACCURACY);
				accuracyDetail.setDetail(lastAccuracy);
			}
			if (lastPressureDrop != null) {
				SizingResultDetail pressureDropDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(pressureDropDetail);
				pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
				pressureDropDetail.setDetail(lastPressureDrop);
			}
			if (mach != null) {
				SizingResultDetail machDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(machDetail);
				machDetail.setType(SizingResultDetailType.UNSPECIFIED);
				machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
				machDetail.setDetail(mach);
			}
		}
		// The flow range runs from flow_min to the last in-limit flow. Application turndown is
		// min(user nominal, that flow) divided by flow_min, shown as 1:x. Example: nominal 10,
		// last flow 8 and minimum 0.5 give 8/0.5 = 16, shown as 1:16.
		if (maximumFlow != null) {
			SizingResultDetail flowRangeDetail = new SizingResultDetail();
			sizingResult.getResultDetails().add(flowRangeDetail);
			flowRangeDetail.setType(SizingResultDetailType.FLOW_RANGE);
			flowRangeDetail.setDetail(new Range(flow_min, maximumFlow));
			double applicationTurndown = flowDefinition.getNominalFlow().getPhysicalAttribute().getValue();
			if (applicationTurndown > maximumFlow.getValue()) {
				applicationTurndown = maximumFlow.getValue();
			}
			applicationTurndown /= flow_min.getValue();
			SizingResultDetail applicationTurndownDetail = new SizingResultDetail();
			sizingResult.getResultDetails().add(applicationTurndownDetail);
			applicationTurndownDetail.setType(SizingResultDetailType.APPLICATION_TURNDOWN);
			applicationTurndownDetail.setLabel(environment.getResource("sizingResultDetail.label.applicationTurndown"));
			applicationTurndownDetail.setDetailFormat("1:${value}");
			applicationTurndownDetail.setDetail(Double.valueOf(applicationTurndown));
			// The score is raised only for liquids, and only when CoreUtils.isAboveFifty or
			// isAtLeastHundred accepts it. The user's nominal flow must also lie inside the sized
			// range and between a tenth and a half of the meter's rated flow. Example: a rated
			// flow of 100 accepts nominal flows from 10 to 50 in the same unit.
			if (((CoreUtils.isAboveFifty(sizingResult.getRecommendationScore())) || (CoreUtils.isAtLeastHundred(sizingResult.getRecommendationScore()))) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= flow_min.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= maximumFlow.getValue()) && (fluidModel.getFluid().getAggregateType() == AggregateType.LIQUID) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= nominal_flow.getValue() / 10.0D) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= nominal_flow.getValue() / 2.0D)) {
				sizingResult.setRecommendationScore(CoreUtils.upperBoundAdjust(sizingResult.getRecommendationScore()));
			}
		}
		// The user's nominal and range flows are registered as important values; no extra flow
		// rate is added for this algorithm.
		addResultValues(sizingResult, flowDefinition, null);
		return true;
	}

	/**
	 * Returns the pressure drop in bar for a mass flow in kg/s and a velocity in m/s. It uses the
	 * coefficients that computeTubeParameters stored in the record, with maxValue as density,
	 * minValue as tube diameter and stepValue as viscosity. The final division by 100000 turns
	 * pascals into bar.
	 */
	private static double computePressureLoss(double massFlow, double velocity, CalcRecord calcRecord) {
		// Reynolds number
		double reynolds = calcRecord.maxValue * velocity * calcRecord.minValue / calcRecord.stepValue;
		// Example: density 1000, velocity 2, diameter 0.01 m and viscosity 0.001 give
		// 1000·2·0.01/0.001 = 20000, so the turbulent branch is taken.
		if (reynolds <= 2000D) {
			// laminar flow
			return (calcRecord.rangeEnd * calcRecord.stepValue / calcRecord.maxValue * massFlow + calcRecord.baseValue * Math.pow(massFlow, 2D) / calcRecord.maxValue) / 100000D;
		}
		// turbulent flow
		return calcRecord.offsetValue * Math.pow(Math.log10(calcRecord.scaleValue + calcRecord.rangeStart * Math.pow(calcRecord.stepValue / massFlow, 0.9D)), -2D) * Math.pow(massFlow, 2D) / calcRecord.maxValue / 100000D;
	}

	/**
	 * Computes one chart point for the multi-tube model. The flow is copied before conversion to
	 * kg/s, so the caller's attribute keeps its unit. Velocity is ṁ/(tubes·π/4·d²·ρ). Example: 1
	 * kg/s, 2 tubes, d 0.02 m and ρ 1000 give 1/(2·3.1416e-4·1000) ≈ 1.59 m/s.
	 */
	private FlowRecord computeOptimassPoint(FlowAttribute flow, SizingRecord calcRecord) {
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		convertFlowUnit(flowAttribute, UnitType.MASS_KG_S, FlowType.mass, calcRecord.items, calcRecord.attribute);
		double massFlow = flowAttribute.getValue();
		FlowRecord flowRecord = new FlowRecord();
		flowRecord.flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		flowRecord.flowMinimum = massFlow;
		flowRecord.flowMaximum = massFlow / calcRecord.limitValue / (0.7853981633974483D * calcRecord.minValue * calcRecord.minValue * calcRecord.maxValue);
		flowRecord.flowOffset = computePressureLoss(massFlow, flowRecord.flowMaximum, calcRecord);
		// With a stability margin (liquids), flows below rated·margin/100 get nominalError·rated/ṁ
		// and all other flows get the flat base error. Without one (gas), the base error and that
		// term are added. Example: rated 10 kg/s and margin 5 give a threshold of 0.5 kg/s; at
		// 0.25 kg/s with nominal error 0.01 the accuracy is 0.01·10/0.25 = 0.4.
		boolean hasStabilityMargin = calcRecord.velocityValue != null;
		if (hasStabilityMargin) {
			if (massFlow < calcRecord.pressureDrop * calcRecord.velocityValue.doubleValue() / 100D) {
				flowRecord.flowScale = calcRecord.flowRate * calcRecord.pressureDrop / massFlow;
			} else {
				flowRecord.flowScale = calcRecord.nominalSize;
			}
		} else {
			flowRecord.flowScale = calcRecord.nominalSize + (calcRecord.flowRate * calcRecord.pressureDrop / massFlow);
		}

		return flowRecord;
	}

	/**
	 * One table workbook is loaded, located in the same way as the meter workbooks.
	 */
	@Override
	protected final List getTableResources() {
		List<String> codes = new ArrayList<String>();
		codes.add(getPackagePath().substring(1) + "optimass_tables.xls");
		return codes;
	}

	/**
	 * Sizes with a single-tube model. Velocity is 4ṁ/(π·d²·ρ) with no tube count. Samples come
	 * from generateFlowSteps, with the max-velocity flow as a second fixed point. Sampling stops
	 * at the first generated sample whose mass flow exceeds that flow. Gas adds a Mach number per
	 * point, but in this variant the Mach number does not lock sampling.
	 */
	private boolean sizeStraightTube(FluidModel fluidModel, FlowDefinition flowDefinition, Meter meter, List calculablePhysicalAttributes, SizingResult sizingResult) {
		ResourceBundle messages = environment.getMessageBundle();

		SizingResultDetail nominalSizeDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalSizeDetail);
		nominalSizeDetail.setType(SizingResultDetailType.NOMINAL_SIZE);

		long feature_value = sizingResult.getMeterCombination().getFeatureValue("nominal_size");
		nominalSizeDetail.setDetail(meter.findFeature("nominal_size").findItem(feature_value).getName());

		PhysicalAttribute operatingPressure = null;
		PhysicalAttribute operatingTemperature = null;
		Double density = null;
		Double viscosity = null;
		Double pressureValue = null;
		Double temperatureValue = null;

		CalculablePhysicalAttribute calculablePhysicalAttribute;
		PhysicalAttribute attribute;

		List unitTypes = getItemNames(fluidModel);
		// As in sizeOptimass, density and viscosity are read in SI units and pressure and
		// temperature are copied in the user's units. Pressure and temperature are also read in
		// N/m² and kelvin here.
		for (Iterator iterator = fluidModel.getAttributes().iterator(); iterator.hasNext();) {
			calculablePhysicalAttribute = (CalculablePhysicalAttribute) iterator.next();
			attribute = calculablePhysicalAttribute.getPhysicalAttribute();
			switch (attribute.getType()) {

				case DENSITY:
					PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, resources.getUnit(UnitType.DENS_KG_M3), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					density = temp.getValue();
					break;

				case VISCOSITY:
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VISCOSITY, resources.getUnit(UnitType.VISC_NS_M2), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					viscosity = temp.getValue();
					break;

				case PRESSURE:
					operatingPressure = PhysicalAttributeFactory.copyAttribute(attribute);
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_N_M2), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					pressureValue = temp.getValue();
					break;

				case TEMPERATURE:
					operatingTemperature = PhysicalAttributeFactory.copyAttribute(attribute);
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.TEMPERATURE, resources.getUnit(UnitType.TEMP_KELVIN), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					temperatureValue = temp.getValue();
					break;

				case RATIO_OF_SPECIFIC_HEATS:
					Double.valueOf(attribute.getValue());
					break;

				case MOL_WEIGHT:
					Double.valueOf(attribute.getValue());
					break;

				default:
					break;
			}
		}

		Double speedOfSound = computeSpeedOfSound(fluidModel, unitTypes);
		PhysicalAttribute normDensity = null;
		if (flowDefinition != null && flowDefinition.getNormDensity() != null) {
			normDensity = flowDefinition.getNormDensity().getPhysicalAttribute();
		}
		// The operating limits are checked as in sizeOptimass before the meter parameters are
		// read.
		checkOperatingLimits(sizingResult, operatingTemperature, operatingPressure, calculablePhysicalAttributes, unitTypes);
		PhysicalAttribute velocity_max = (PhysicalAttribute) getResultValue("velocity_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(velocity_max, UnitType.VELOCITY_M_S, unitTypes);
		double velocityMaxValue = velocity_max.getValue();
		getResultValue("mach_no_max", calculablePhysicalAttributes, Double.class);

		// The flow limits use the same two-step conversion as in sizeOptimass: the kg/s value is
		// captured between the conversion to mass flow and the conversion back to the user's unit.
		FlowAttribute flow_min = (FlowAttribute) getResultValue("flow_min", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_min, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMinValue = flow_min.getValue();
		convertFlowUnit(flow_min, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute flow_max = (FlowAttribute) getResultValue("flow_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_max, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMaxValue = flow_max.getValue();
		convertFlowUnit(flow_max, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute nominal_flow = (FlowAttribute) getResultValue("nominal_flow", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(nominal_flow, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double nominalFlowValue = nominal_flow.getValue();
		convertFlowUnit(nominal_flow, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		SizingResultDetail nominalFlowDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalFlowDetail);
		nominalFlowDetail.setType(SizingResultDetailType.NOMINAL_FLOW);
		nominalFlowDetail.setDetail((FlowAttribute) PhysicalAttributeFactory.copyAttribute(nominal_flow));
		// Only gas and liquid continue. Any other aggregate ends with an unsupported-aggregate
		// status after the size and rated-flow detail rows.
		Double baseError;
		if (fluidModel.getFluid().getAggregateType() == AggregateType.GASEOUS) {
			baseError = (Double) getResultValue("base_error_gaseous", calculablePhysicalAttributes, Double.class);
		} else {
			if (fluidModel.getFluid().getAggregateType() != AggregateType.LIQUID) {
				SizingStatus status = createAggregateNotSupportedStatus(fluidModel.getFluid().getAggregateType(), messages);
				sizingResult.getSizingStatuses().add(status);
				sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
				return true;
			}
			baseError = (Double) getResultValue("base_error_liquid", calculablePhysicalAttributes, Double.class);
		}
		Double nominalError = (Double) getResultValue("nominal_error", calculablePhysicalAttributes, Double.class);
		// Pipe diameter and length are taken in metres here. computeTubeParameters reads the same
		// parameters again in millimetres for the pressure-loss coefficients.
		PhysicalAttribute pipe_diameter = (PhysicalAttribute) getResultValue("pipe_diameter", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(pipe_diameter, UnitType.LENGTH_M, unitTypes);
		double pipeDiameter = pipe_diameter.getValue();
		PhysicalAttribute pipe_length = (PhysicalAttribute) getResultValue("pipe_length", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(pipe_length, UnitType.LENGTH_M, unitTypes);
		double pipeLength = pipe_length.getValue();
		// The flow-axis label and the chart set-up match sizeOptimass: three charts in a fixed
		// order, with velocity in m/s and pressure drop in the operating pressure's unit.
		FatUnit nominalFlowUnit = resources.toFatUnit(flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit());
		LanguageResource flowLabel;
		if (((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType() == FlowType.norm_volume && flowDefinition.getNormCondition() != null) {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate", "chart.flowNorm" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("] (").append(flowDefinition.getNormCondition().getName()).append(")").toString());
		} else {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("]").toString());
		}
		Unit velocityUnit = resources.getUnit(UnitType.VELOCITY_M_S);
		FatUnit velocityUnitSpaced = resources.toFatUnit(velocityUnit);
		LanguageResource velocityLine = environment.getResource("chart.velocity");
		LanguageResource velocityMessage = environment.getResources(Arrays.asList(new String[] { "chart.velocity" }), new StringBuilder().append("${0} [").append(velocityUnitSpaced.getName()).append("]").toString());
		LanguageResource accuracyLine = environment.getResource("chart.accuracy");
		LanguageResource accuracyMessage = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0} [%]");
		LanguageResource accuracyMinusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}- [%]");
		LanguageResource accuracyPlusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}+ [%]");
		Unit pressureUnit = operatingPressure.getUnit();
		FatUnit pressureUnitSpaced = resources.toFatUnit(pressureUnit);
		LanguageResource pressureLine = environment.getResource("chart.pressureDrop");
		LanguageResource pressureMessage = environment.getResources(Arrays.asList(new String[] { "chart.pressureDrop" }), new StringBuilder().append("${0} [").append(pressureUnitSpaced.getName()).append("]").toString());
		ChartData velocityChart = new ChartData();
		ChartData.Color errorColor = ChartColors.fromChartColor(ChartColors.blue);
		ChartData.Line velocityLinePoints = new ChartData.Line(velocityMessage, errorColor);
		velocityChart.addLine(velocityLinePoints);
		velocityChart.setChartTitle(velocityLine);
		velocityChart.setDomainLabel(flowLabel);
		velocityChart.setRangeLabel(velocityMessage);
		velocityChart.setYValueType(PhysicalAttributeType.VELOCITY);
		sizingResult.getResultData().add(new AnchorPair(velocityLine, velocityChart));
		ChartData accuracyChart = new ChartData();
		ChartData.Line accuracyLinePoints = new ChartData.Line(accuracyPlusLine, errorColor);
		ChartData.Line accuracyMinusLinePoints = new ChartData.Line(accuracyMinusLine, errorColor);
		accuracyChart.addLine(accuracyLinePoints);
		accuracyChart.addLine(accuracyMinusLinePoints);
		accuracyChart.setChartTitle(accuracyLine);
		accuracyChart.setDomainLabel(flowLabel);
		accuracyChart.setRangeLabel(accuracyMessage);
		// The accuracy axis is fixed at ±2.5 for this model.
		accuracyChart.setRangeLimits(new Range(Double.valueOf(-2.5D), Double.valueOf(2.5D)));
		sizingResult.getResultData().add(new AnchorPair(accuracyLine, accuracyChart));
		ChartData pressureChart = new ChartData();
		ChartData.Line pressureLinePoints = new ChartData.Line(pressureMessage, errorColor);
		pressureChart.addLine(pressureLinePoints);
		pressureChart.setChartTitle(pressureLine);
		pressureChart.setDomainLabel(flowLabel);
		pressureChart.setRangeLabel(pressureMessage);
		pressureChart.setYValueType(PhysicalAttributeType.PRESSURE);
		sizingResult.getResultData().add(new AnchorPair(pressureLine, pressureChart));
		// flowAttribute again carries flow_min's unit and flow type, and only its value changes
		// per sample.
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow_min);
		List flows = new ArrayList();
		if (flowDefinition.getFlowRange().getMin() != null) {
			flows.add(flowDefinition.getFlowRange().getMin());
		}
		flows.add(Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()));
		if (flowDefinition.getFlowRange().getMax() != null) {
			flows.add(flowDefinition.getFlowRange().getMax());
		}
		boolean nominalFlowDetailSet = false;
		boolean withinLimits = true;
		FlowRecord lastRecord = null;
		List<ChartLegendEntry> markers = new ArrayList<ChartLegendEntry>();
		boolean markerAdded = false;
		// nominal_flow_increment is one percent of the rated flow in kg/s. The accuracy formula
		// multiplies it by the nominal error and divides by the flow.
		double nominal_flow_increment = nominalFlowValue / 100D;
		// maxVelocityFlow is the mass flow at velocity_max through one tube, v·π·d²·ρ/4 in kg/s.
		// Example: 3 m/s, d 0.01 m and ρ 1000 give 3·3.1416e-4·1000/4 ≈ 0.236 kg/s. Converted to
		// the user's unit, it becomes a fixed sample and an important value.
		double maxVelocityFlow = velocityMaxValue * (pipeDiameter * 3.141592653589793D * pipeDiameter * density) / 4D;
		PhysicalAttribute maxVelocityFlowRate = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE, resources.getUnit(UnitType.MASS_KG_S), maxVelocityFlow);
		convertAttributeUnit(maxVelocityFlowRate, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), unitTypes);
		// The steps are generated in the user's unit. buildFlowSamples then adds up to nine points
		// around the nominal flow and returns only those it inserted, which the loop uses to tell
		// inserted points from generated ones.
		List flowSamples = generateFlowSteps(flow_min.getValue(), flow_max.getValue(), (FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute(), Double.valueOf(maxVelocityFlowRate.getValue()));
		List newFlowSamples = buildFlowSamples(flowSamples, flowDefinition.getNominalFlow().getPhysicalAttribute().getValue(), flowDefinition.getFlowRange());
		Double sco = null;
		// sco is liquid_zero_stability_limit in kg/s, from kg/h divided by 3600 (36 kg/h gives
		// 0.01 kg/s). It stays null for gas or when the parameter is missing, and null selects the
		// margin-free accuracy formula.
		PhysicalAttribute liquidZeroStabilityLimit;
		if (fluidModel.getFluid().getAggregateType() == AggregateType.LIQUID && (liquidZeroStabilityLimit = (PhysicalAttribute) getResultValue("liquid_zero_stability_limit", calculablePhysicalAttributes, PhysicalAttribute.class)) != null) {
			convertAttributeUnit(liquidZeroStabilityLimit, UnitType.FLOW_KG_H, unitTypes);
			sco = liquidZeroStabilityLimit.getValue() / 3600D;
		}
		// LiquidStateRecord holds, by assignment: pressureValue the base error, temperatureValue
		// the nominal error, densityValue one percent of the rated flow, minValue the diameter in
		// m, viscosityValue the pipe length, maxValue the density, stepValue the viscosity,
		// compressibilityValue the speed of sound, molarWeightValue the zero-stability limit, and
		// velocityValue the max-velocity flow.
		LiquidStateRecord sizingRecord = new LiquidStateRecord();
		sizingRecord.label = straightTubeName;
		sizingRecord.attribute = normDensity;
		sizingRecord.unitType = pressureUnit.getType();
		sizingRecord.items = unitTypes;
		sizingRecord.chartLine1 = velocityLinePoints;
		sizingRecord.chartLine2 = accuracyLinePoints;
		sizingRecord.chartLine3 = accuracyMinusLinePoints;
		sizingRecord.chartLine4 = pressureLinePoints;
		sizingRecord.aggregateType = fluidModel.getFluid().getAggregateType();
		sizingRecord.pressureValue = baseError;
		sizingRecord.temperatureValue = nominalError;
		sizingRecord.densityValue = nominal_flow_increment;
		sizingRecord.minValue = pipeDiameter;
		sizingRecord.viscosityValue = pipeLength;
		sizingRecord.maxValue = density;
		sizingRecord.stepValue = viscosity;
		pressureValue.doubleValue();
		temperatureValue.doubleValue();
		sizingRecord.compressibilityValue = speedOfSound;
		sizingRecord.molarWeightValue = sco;
		sizingRecord.velocityValue = maxVelocityFlow;
		// computeTubeParameters adds the tube count and the pressure-loss coefficients before the
		// record is stored as user data and used for the first point.
		computeTubeParameters(sizingRecord, calculablePhysicalAttributes);
		sizingResult.setUserData(sizingRecord);
		for (int i = 0; i < flowSamples.size(); i++) {
			Double flow = (Double) flowSamples.get(i);
			flowAttribute.setValue(flow.doubleValue());
			FlowAttribute massFlowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flowAttribute);
			convertFlowUnit(massFlowAttribute, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
			double massFlow = massFlowAttribute.getValue();
			// Samples outside the meter limits are skipped, and so is every sample after the lock.
			if (withinLimits && !(massFlow > flowMaxValue) && !(massFlow < flowMinValue)) {
				FlowRecord neededRecord = computeStraightTubePoint(flowAttribute, sizingRecord);
				// A lock is honoured only on a generated sample, not on one inserted by
				// buildFlowSamples, and only once. The locked sample sets withinLimits false so no
				// later sample is used. It gets a hidden maximum-velocity marker at its flow on
				// all three charts and is still plotted, but it is not kept as lastRecord. A lock
				// at or below the meter minimum instead ends sizing with an error status and a
				// lowered score.
				boolean haved = newFlowSamples.contains(flow);
				if (!haved && withinLimits && neededRecord.flowLocked && !markerAdded) {
					markerAdded = true;
					withinLimits = false;
					ChartLegendEntry tempMarker = new ChartLegendEntry();
					markers.add(tempMarker);
					tempMarker.visible = false;
					tempMarker.chartValue = neededRecord.flowMinimum;
					tempMarker.languageResource = environment.getResource("resultMarker.maxVelocity");
					tempMarker.color = ChartColors.fromChartColor(ChartColors.orange);
					sortMarkers(markers);
					if (tempMarker.chartValue <= flowMinValue) {
						SizingStatus status = new SizingStatus();
						status.setId("velocity_too_high_by_mach_no");
						status.setSeverity(MessageSeverity.error);
						status.setMessage(messages.getString(new StringBuilder().append("sizingStatus.").append(status.getId()).toString()));
						sizingResult.getSizingStatuses().add(status);
						sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
						return true;
					}
					tempMarker.selected = true;
					velocityChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					accuracyChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					pressureChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
				}
				if (withinLimits) {
					lastRecord = neededRecord;
				}
				velocityLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowMaximum));
				accuracyLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowScale));
				accuracyMinusLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), -neededRecord.flowScale));
				PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), neededRecord.flowOffset);
				convertAttributeUnit(temp, pressureUnit.getType(), unitTypes);
				pressureLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), temp.getValue()));
				// The nominal-flow details need a sample before the lock that equals the user's
				// nominal flow exactly. generateFlowSteps and buildFlowSamples both insert that
				// exact value when it lies in range.
				if (withinLimits && !nominalFlowDetailSet && flow.doubleValue() == flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()) {
					SizingResultDetail accuracyDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(accuracyDetail);
					accuracyDetail.setType(SizingResultDetailType.ACCURACY);
					accuracyDetail.setDetail(Double.valueOf(neededRecord.flowScale));
					SizingResultDetail pressureDropDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(pressureDropDetail);
					pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
					pressureDropDetail.setDetail(temp);
					if (neededRecord.flowDefault != null) {
						SizingResultDetail machDetail = new SizingResultDetail();
						sizingResult.getResultDetails().add(machDetail);
						machDetail.setType(SizingResultDetailType.UNSPECIFIED);
						machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
						machDetail.setDetail(neededRecord.flowDefault);
					}
					nominalFlowDetailSet = true;
				}
			}
		}
		// When the nominal flow was not reached, the details come from the last sample before the
		// lock. Its pressure drop is converted again because the record keeps only the bar value.
		if (!nominalFlowDetailSet) {
			if (lastRecord != null) {
				SizingResultDetail accuracyDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(accuracyDetail);
				accuracyDetail.setType(SizingResultDetailType.ACCURACY);
				accuracyDetail.setDetail(Double.valueOf(lastRecord.flowScale));
			}
			if (lastRecord != null) {
				PhysicalAttribute pressureMinValue = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), lastRecord.flowOffset);
				convertAttributeUnit(pressureMinValue, pressureUnit.getType(), unitTypes);
				SizingResultDetail pressureDropDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(pressureDropDetail);
				pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
				pressureDropDetail.setDetail(pressureMinValue);
			}
			if (lastRecord != null && lastRecord.flowDefault != null) {
				SizingResultDetail machDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(machDetail);
				machDetail.setType(SizingResultDetailType.UNSPECIFIED);
				machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
				machDetail.setDetail(lastRecord.flowDefault);
			}
		}
		// The flow range runs from flow_min to the last sample before the lock. Unlike
		// sizeOptimass, the score raise here does not require a liquid, and no application
		// turndown detail is added.
		if (lastRecord != null) {
			SizingResultDetail flowRangeDetail = new SizingResultDetail();
			sizingResult.getResultDetails().add(flowRangeDetail);
			flowRangeDetail.setType(SizingResultDetailType.FLOW_RANGE);
			flowRangeDetail.setDetail(new Range(flow_min, lastRecord.flowAttribute));
			if (((CoreUtils.isAboveFifty(sizingResult.getRecommendationScore())) || (CoreUtils.isAtLeastHundred(sizingResult.getRecommendationScore()))) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= flow_min.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= lastRecord.flowAttribute.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= nominal_flow.getValue() / 10.0D) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= nominal_flow.getValue() / 2.0D)) {
				sizingResult.setRecommendationScore(CoreUtils.upperBoundAdjust(sizingResult.getRecommendationScore()));
			}
		}
		// The max-velocity flow, in the user's unit, joins the important values.
		addResultValues(sizingResult, flowDefinition, maxVelocityFlowRate);
		return true;
	}

	/**
	 * Computes one point for the single-tube model. flowLocked is set when the mass flow exceeds
	 * the max-velocity flow in velocityValue. flowStep holds the Reynolds number ρ·v·d/μ. For gas,
	 * flowDefault holds the velocity divided by the speed of sound.
	 */
	private FlowRecord computeStraightTubePoint(FlowAttribute flow, LiquidStateRecord calcRecord) {
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		convertFlowUnit(flowAttribute, UnitType.MASS_KG_S, FlowType.mass, calcRecord.items, calcRecord.attribute);
		double flowMinimum = flowAttribute.getValue();
		FlowRecord flowRecord = new FlowRecord();
		flowRecord.flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		flowRecord.flowMinimum = flowMinimum;
		flowRecord.flowLocked = (calcRecord.velocityValue != null) && (flowMinimum > calcRecord.velocityValue);
		// The accuracy is the flat base error once the flow reaches sco·100/base error. Below
		// that, or without sco, it is (ṁ/100·b + N/100·e)/ṁ·100, which simplifies to b + N·e/ṁ.
		// Example: b 0.1, rated N 10 kg/s, e 0.02 and ṁ 2 give 0.1 + 0.2/2 = 0.2.
		if (calcRecord.molarWeightValue != null && !(flowMinimum < calcRecord.molarWeightValue * 100D / calcRecord.pressureValue)) {
			flowRecord.flowScale = calcRecord.pressureValue;
		} else {
			flowRecord.flowScale = (flowRecord.flowMinimum / 100D * calcRecord.pressureValue + calcRecord.densityValue * calcRecord.temperatureValue) / flowRecord.flowMinimum * 100D;
		}
		// Velocity through a single tube of diameter minValue. Example: 0.2356 kg/s in d 0.01 m at
		// ρ 1000 gives 4·0.2356/(3.1416e-4·1000) ≈ 3 m/s.
		flowRecord.flowMaximum = 4D * flowRecord.flowMinimum / (3.141592653589793D * calcRecord.minValue * calcRecord.minValue * calcRecord.maxValue);
		if (calcRecord.aggregateType == AggregateType.GASEOUS) {
			flowRecord.flowDefault = flowRecord.flowMaximum / calcRecord.compressibilityValue;
		}
		flowRecord.flowStep = calcRecord.maxValue * flowRecord.flowMaximum * calcRecord.minValue / calcRecord.stepValue;
		double roughness = 2e-06 / calcRecord.minValue;
		double reynolds = flowRecord.flowStep;
		if (reynolds > 4000D) {
			getInterpolationTable("moody").interpolate(reynolds, roughness);
		} else {
			double laminarFlow = 64D / reynolds;
		}
		double pipeLength = calcRecord.viscosityValue;
		double pipeDiameter = calcRecord.minValue;
		// The pressure drop uses the shared pressure-loss routine with the coefficients from
		// computeTubeParameters.
		flowRecord.flowOffset = computePressureLoss(flowMinimum, flowRecord.flowMaximum, calcRecord);
		return flowRecord;
	}

	/**
	 * Orders markers with PointValueComparator. Each caller adds at most one marker, so the order
	 * matters only if more are added.
	 */
	private void sortMarkers(List<ChartLegendEntry> marker) {
		Collections.sort(marker, new PointValueComparator(this));
	}

	/**
	 * A new PrecisionNumberFormat is created and applied to the environment on each call.
	 */
	@Override
	public final AbstractNumberFormatter getSettings() {
		PrecisionNumberFormat displaySettings = new PrecisionNumberFormat();
		displaySettings.applyTo(environment);
		return displaySettings;
	}

	@Override
	public final PhysicalAttributeCalculationType getCalculationType(final PhysicalAttributeType type, final Fluid fluid, final FluidService fluidService) {
		return super.getCalculationType(type, fluid, fluidService);
	}

	/**
	 * Inserts nine points into flowSamples in place: both range ends, the nominal flow, and the
	 * quarter points of each half. It returns only the points actually inserted. A missing range
	 * end, or one equal to the nominal flow, defaults to twice or half the nominal flow. Example:
	 * nominal 10 with no range gives 5, 6.25, 7.5, 8.75, 10, 12.5, 15, 17.5 and 20. flowSamples
	 * must be ascending, and the range ends must be Double values.
	 */
	private List buildFlowSamples(List flowSamples, double nominalFlow, Range flowRange) {
		List newFlowSamples = new ArrayList();

		double upperRange;
		if ((flowRange == null) || (flowRange.getMax() == null) || ((Double) flowRange.getMax()).doubleValue() == nominalFlow) {
			upperRange = nominalFlow * 2.0D;
		} else {
			upperRange = ((Double) flowRange.getMax()).doubleValue();
		}

		double lowerRange;
		if ((flowRange == null) || (flowRange.getMin() == null) || ((Double) flowRange.getMin()).doubleValue() == nominalFlow) {
			lowerRange = nominalFlow / 2.0D;
		} else {
			lowerRange = ((Double) flowRange.getMin()).doubleValue();
		}

		double midLower = (lowerRange + nominalFlow) / 2.0D;
		double midUpper = (nominalFlow + upperRange) / 2.0D;
		addSortedValue(flowSamples, Double.valueOf(lowerRange), newFlowSamples);
		addSortedValue(flowSamples, Double.valueOf((lowerRange + midLower) / 2.0D), newFlowSamples);
		addSortedValue(flowSamples, Double.valueOf(midLower), newFlowSamples);
		addSortedValue(flowSamples, Double.valueOf((midLower + nominalFlow) / 2.0D), newFlowSamples);
		addSortedValue(flowSamples, Double.valueOf(nominalFlow), newFlowSamples);
		addSortedValue(flowSamples, Double.valueOf((nominalFlow + midUpper) / 2.0D), newFlowSamples);
		addSortedValue(flowSamples, Double.valueOf(midUpper), newFlowSamples);
		addSortedValue(flowSamples, Double.valueOf((midUpper + upperRange) / 2.0D), newFlowSamples);
		addSortedValue(flowSamples, Double.valueOf(upperRange), newFlowSamples);

		return newFlowSamples;
	}

	/**
	 * Inserts value into the ascending list dataSet at its sorted position. Nothing is inserted
	 * when value is null, the list is null or empty, value lies outside [first, last], or an equal
	 * element is already there. Every inserted value is also appended to addedValues. Returns
	 * false on every path. Example: [1, 2, 4] with 3 becomes [1, 2, 3, 4]; with 2 or 5 it stays
	 * unchanged.
	 */
	private static boolean addSortedValue(List dataSet, Double value, List addedValues) {
		if (value != null && dataSet != null && !dataSet.isEmpty() && !((Double) dataSet.get(0) > value) && !((Double) dataSet.get(dataSet.size() - 1) < value)) {
			int i = 0;
			int size = dataSet.size();
			// Stops at the first element not below value, which is the insertion index.
			for (; (i < size) && ((Double) dataSet.get(i) < value); i++) {
			}
			if (i == size || !((Double) dataSet.get(i)).equals(value)) {
				dataSet.add(i, value);
				addedValues.add(value);
			}
			return false;
		}
		return false;
	}

	/**
	 * Builds up to 100 samples from minimumFlow in steps of (max − min)/99. The first step past
	 * nominalFlow is replaced by the nominal value itself when it lies in range, so the list holds
	 * it exactly. The first step past secondaryNominalFlow then has its last entry overwritten by
	 * that value, and if both are crossed in the same step the secondary value wins. Example: min
	 * 0, max 99 and nominal 10.5 give 0 to 10, then 10.5, then 12, with 11 dropped.
	 */
	private static List<Double> generateFlowSteps(double minimumFlow, double maximumFlow, FlowAttribute nominalFlow, Double secondaryNominalFlow) {
		boolean minumumFlowProcessed = false;
		boolean maximumFlowProcessed = false;
		boolean nominalFlowProcessed = false;
		boolean secondaryNominalFlowProcessed = false;
		double currentFlow = minimumFlow;
		List<Double> flowSteps = new ArrayList<Double>();
		for (int i = 0; i < 100; i++) {
			if (currentFlow < minimumFlow) {
				if (!minumumFlowProcessed) {
					minumumFlowProcessed = true;
					flowSteps.add(Double.valueOf(minimumFlow));
				}
			} else if (currentFlow > maximumFlow) {
				// A step that lands above maximumFlow through rounding adds maximumFlow once in
				// place of that step.
				if (!maximumFlowProcessed) {
					maximumFlowProcessed = true;
					flowSteps.add(Double.valueOf(maximumFlow));
				}
			} else {
				if ((currentFlow > nominalFlow.getValue()) && !nominalFlowProcessed && (nominalFlow.getValue() <= maximumFlow) && (nominalFlow.getValue() >= minimumFlow)) {
					flowSteps.add(Double.valueOf(nominalFlow.getValue()));
					nominalFlowProcessed = true;
				} else {
					flowSteps.add(Double.valueOf(currentFlow));
				}

				if ((secondaryNominalFlow != null) && (currentFlow > secondaryNominalFlow.doubleValue()) && !secondaryNominalFlowProcessed && (secondaryNominalFlow.doubleValue() <= maximumFlow) && (secondaryNominalFlow.doubleValue() >= minimumFlow)) {
					flowSteps.set(flowSteps.size() - 1, secondaryNominalFlow);
					secondaryNominalFlowProcessed = true;
				}

			}

			// If maximumFlow is not above minimumFlow the loop stops after one pass, and the
			// list holds only minimumFlow.
			if (maximumFlow > minimumFlow)
				currentFlow += (maximumFlow - minimumFlow) / 99D;
			else {
				break;
			}
		}
		return flowSteps;
	}

	/**
	 * Flows are sized as mass flow for every aggregate type.
	 */
	@Override
	public final FlowType getFlowType(AggregateType aggregateType) {
		return FlowType.mass;
	}

	/**
	 * Sizes the split-tube variant. Velocity divides the mass flow between all tubes, and the
	 * samples get the flow at velocity_max across all tubes as a second fixed point. For gas,
	 * sampling stops at the first generated sample above either the Mach limit or velocity_max.
	 * Liquids never lock, so every sample within the meter limits is used.
	 */
	private boolean sizeSplitTube(FluidModel fluidModel, FlowDefinition flowDefinition, Meter meter, List calculablePhysicalAttributes, SizingResult sizingResult) {
		ResourceBundle messages = environment.getMessageBundle();
		SizingResultDetail nominalSizeDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalSizeDetail);
		nominalSizeDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
		long feature_value = sizingResult.getMeterCombination().getFeatureValue("nominal_size");
		nominalSizeDetail.setDetail(meter.findFeature("nominal_size").findItem(feature_value).getName());

		CalculablePhysicalAttribute calculablePhysicalAttribute;
		PhysicalAttribute attribute;
		PhysicalAttribute operatingPressure = null;
		PhysicalAttribute operatingTemperature = null;
		Double density = null;
		Double viscosity = null;
		List unitTypes = getItemNames(fluidModel);
		// Density and viscosity go to SI units, and pressure and temperature are copied in the
		// user's units, as in sizeOptimass.
		for (Iterator iterator = fluidModel.getAttributes().iterator(); iterator.hasNext();) {
			calculablePhysicalAttribute = (CalculablePhysicalAttribute) iterator.next();
			attribute = calculablePhysicalAttribute.getPhysicalAttribute();
			switch (attribute.getType()) {

				case DENSITY:
					PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, resources.getUnit(UnitType.DENS_KG_M3), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					density = temp.getValue();
					break;

				case VISCOSITY:
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VISCOSITY, resources.getUnit(UnitType.VISC_NS_M2), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					viscosity = temp.getValue();
					break;

				case PRESSURE:
					operatingPressure = PhysicalAttributeFactory.copyAttribute(attribute);
					break;

				case TEMPERATURE:
					operatingTemperature = PhysicalAttributeFactory.copyAttribute(attribute);
					break;

				default:
					break;
			}
		}

		Double speedOfSound = computeSpeedOfSound(fluidModel, unitTypes);
		PhysicalAttribute normDensity = null;
		if (flowDefinition != null && flowDefinition.getNormDensity() != null) {
			normDensity = flowDefinition.getNormDensity().getPhysicalAttribute();
		}
		checkOperatingLimits(sizingResult, operatingTemperature, operatingPressure, calculablePhysicalAttributes, unitTypes);
		PhysicalAttribute velocity_max = (PhysicalAttribute) getResultValue("velocity_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(velocity_max, UnitType.VELOCITY_M_S, unitTypes);
		double velocityMaxValue = velocity_max.getValue();
		Double mach_no_max = (Double) getResultValue("mach_no_max", calculablePhysicalAttributes, Double.class);
		// The flow limits are captured in kg/s between their two in-place conversions, as in the
		// other size methods.
		FlowAttribute flow_min = (FlowAttribute) getResultValue("flow_min", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_min, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMinValue = flow_min.getValue();
		convertFlowUnit(flow_min, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute flow_max = (FlowAttribute) getResultValue("flow_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_max, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMaxValue = flow_max.getValue();
		convertFlowUnit(flow_max, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute nominal_flow = (FlowAttribute) getResultValue("nominal_flow", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(nominal_flow, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double nominalFlowValue = nominal_flow.getValue();
		convertFlowUnit(nominal_flow, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		SizingResultDetail nominalFlowDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalFlowDetail);
		nominalFlowDetail.setType(SizingResultDetailType.NOMINAL_FLOW);
		nominalFlowDetail.setDetail((FlowAttribute) PhysicalAttributeFactory.copyAttribute(nominal_flow));
		// Gas uses the gaseous base error, liquids the liquid one. Any other aggregate ends with
		// an unsupported-aggregate status.
		Double baseError;
		if (fluidModel.getFluid().getAggregateType() == AggregateType.GASEOUS) {
			baseError = (Double) getResultValue("base_error_gaseous", calculablePhysicalAttributes, Double.class);
		} else {
			if (fluidModel.getFluid().getAggregateType() != AggregateType.LIQUID) {
				SizingStatus status = createAggregateNotSupportedStatus(fluidModel.getFluid().getAggregateType(), messages);
				sizingResult.getSizingStatuses().add(status);
				sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
				return true;
			}
			baseError = (Double) getResultValue("base_error_liquid", calculablePhysicalAttributes, Double.class);
		}
		Double nominalError = (Double) getResultValue("nominal_error", calculablePhysicalAttributes, Double.class);
		PhysicalAttribute pipe_diameter = (PhysicalAttribute) getResultValue("pipe_diameter", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(pipe_diameter, UnitType.LENGTH_M, unitTypes);
		double pipeDiameter = pipe_diameter.getValue();
		PhysicalAttribute pipeLength = (PhysicalAttribute) getResultValue("pipe_length", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(pipeLength, UnitType.LENGTH_M, unitTypes);
		pipeLength.getValue();
		// splitter_ks is read from the meter parameters together with the tube geometry.
		Double splitterKs = (Double) getResultValue("splitter_ks", calculablePhysicalAttributes, Double.class);
		FatUnit nominalFlowUnit = resources.toFatUnit(flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit());
		LanguageResource flowLabel;
		if (((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType() == FlowType.norm_volume && flowDefinition.getNormCondition() != null) {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate", "chart.flowNorm" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("] (").append(flowDefinition.getNormCondition().getName()).append(")").toString());
		} else {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("]").toString());
		}
		Unit velocityUnit = resources.getUnit(UnitType.VELOCITY_M_S);
		FatUnit velocityUnitSpaced = resources.toFatUnit(velocityUnit);
		LanguageResource velocityLine = environment.getResource("chart.velocity");
		LanguageResource velocityMessage = environment.getResources(Arrays.asList(new String[] { "chart.velocity" }), new StringBuilder().append("${0} [").append(velocityUnitSpaced.getName()).append("]").toString());
		LanguageResource accuracyLine = environment.getResource("chart.accuracy");
		LanguageResource accuracyMessage = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0} [%]");
		LanguageResource accuracyMinusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}- [%]");
		LanguageResource accuracyPlusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}+ [%]");
		Unit pressureUnit = operatingPressure.getUnit();
		FatUnit pressureUnitSpaced = resources.toFatUnit(pressureUnit);
		LanguageResource pressureLine = environment.getResource("chart.pressureDrop");
		LanguageResource pressureMessage = environment.getResources(Arrays.asList(new String[] { "chart.pressureDrop" }), new StringBuilder().append("${0} [").append(pressureUnitSpaced.getName()).append("]").toString());
		ChartData velocityChart = new ChartData();
		ChartData.Color errorColor = ChartColors.fromChartColor(ChartColors.blue);
		ChartData.Line velocityLinePoints = new ChartData.Line(velocityMessage, errorColor);
		velocityChart.addLine(velocityLinePoints);
		velocityChart.setChartTitle(velocityLine);
		velocityChart.setDomainLabel(flowLabel);
		velocityChart.setRangeLabel(velocityMessage);
		velocityChart.setYValueType(PhysicalAttributeType.VELOCITY);
		sizingResult.getResultData().add(new AnchorPair(velocityLine, velocityChart));
		ChartData accuracyChart = new ChartData();
		ChartData.Line accuracyLinePoints = new ChartData.Line(accuracyPlusLine, errorColor);
		ChartData.Line accuracyMinusLinePoints = new ChartData.Line(accuracyMinusLine, errorColor);
		accuracyChart.addLine(accuracyLinePoints);
		accuracyChart.addLine(accuracyMinusLinePoints);
		accuracyChart.setChartTitle(accuracyLine);
		accuracyChart.setDomainLabel(flowLabel);
		accuracyChart.setRangeLabel(accuracyMessage);
		// The accuracy axis is fixed at ±2.5 for this model.
		accuracyChart.setRangeLimits(new Range(Double.valueOf(-2.5D), Double.valueOf(2.5D)));
		sizingResult.getResultData().add(new AnchorPair(accuracyLine, accuracyChart));
		ChartData pressureChart = new ChartData();
		ChartData.Line pressureLinePoints = new ChartData.Line(pressureMessage, errorColor);
		pressureChart.addLine(pressureLinePoints);
		pressureChart.setChartTitle(pressureLine);
		pressureChart.setDomainLabel(flowLabel);
		pressureChart.setRangeLabel(pressureMessage);
		pressureChart.setYValueType(PhysicalAttributeType.PRESSURE);
		sizingResult.getResultData().add(new AnchorPair(pressureLine, pressureChart));
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow_min);
		List flows = new ArrayList();
		if (flowDefinition.getFlowRange().getMin() != null) {
			flows.add(flowDefinition.getFlowRange().getMin());
		}
		flows.add(Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()));
		if (flowDefinition.getFlowRange().getMax() != null) {
			flows.add(flowDefinition.getFlowRange().getMax());
		}
		boolean nominalFlowDetailSet = false;
		boolean withinLimits = true;
		FlowRecord lastRecord = null;
		List<ChartLegendEntry> markers = new ArrayList<ChartLegendEntry>();
		boolean markerAdded = false;
		// One percent of the rated flow in kg/s, as in sizeStraightTube.
		double nominal_flow_increment = nominalFlowValue / 100D;
		Double sco = null;
		PhysicalAttribute liquidZeroStabilityLimit;
		// As in sizeStraightTube, a liquid's zero-stability limit in kg/h becomes kg/s; for gas it
		// stays null.
		if (fluidModel.getFluid().getAggregateType() == AggregateType.LIQUID && (liquidZeroStabilityLimit = (PhysicalAttribute) getResultValue("liquid_zero_stability_limit", calculablePhysicalAttributes, PhysicalAttribute.class)) != null) {
			convertAttributeUnit(liquidZeroStabilityLimit, UnitType.FLOW_KG_H, unitTypes);
			sco = liquidZeroStabilityLimit.getValue() / 3600D;
		}
		// SplitTubeRecord holds, by assignment: pressureValue the base error, temperatureValue the
		// nominal error, densityValue one percent of the rated flow, minValue the diameter in m,
		// maxValue the density, stepValue the viscosity, velocityMax velocity_max in m/s,
		// compressibilityValue the speed of sound, viscosityValue mach_no_max, and
		// molarWeightValue the zero-stability limit.
		SplitTubeRecord sizingRecord = new SplitTubeRecord();
		sizingRecord.label = splitTubeName;
		sizingRecord.attribute = normDensity;
		sizingRecord.unitType = pressureUnit.getType();
		sizingRecord.items = unitTypes;
		sizingRecord.chartLine1 = velocityLinePoints;
		sizingRecord.chartLine2 = accuracyLinePoints;
		sizingRecord.chartLine3 = accuracyMinusLinePoints;
		sizingRecord.chartLine4 = pressureLinePoints;
		sizingRecord.aggregateType = fluidModel.getFluid().getAggregateType();
		sizingRecord.pressureValue = baseError;
		sizingRecord.temperatureValue = nominalError;
		sizingRecord.densityValue = nominal_flow_increment;
		sizingRecord.minValue = pipeDiameter;
		sizingRecord.maxValue = density;
		sizingRecord.stepValue = viscosity;
		splitterKs.doubleValue();
		sizingRecord.velocityMax = velocityMaxValue;
		sizingRecord.compressibilityValue = speedOfSound;
		sizingRecord.viscosityValue = mach_no_max;
		sizingRecord.molarWeightValue = sco;
		computeTubeParameters(sizingRecord, calculablePhysicalAttributes);
		sizingResult.setUserData(sizingRecord);
		// flowRateSplit is the mass flow at velocity_max across all tubes, v·π·d²·ρ·tubes/4, so it
		// needs limitValue from computeTubeParameters just above. Example: 3 m/s, d 0.01 m, ρ 1000
		// and 2 tubes give ≈ 0.471 kg/s. In the user's unit it becomes the second fixed sample and
		// an important value.
		double flowRateSplit = velocityMaxValue * 3.141592653589793D * pipeDiameter * pipeDiameter * density * sizingRecord.limitValue / 4D;

		PhysicalAttribute flowRate = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE, resources.getUnit(UnitType.MASS_KG_S), flowRateSplit);
		convertAttributeUnit(flowRate, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), unitTypes);
		List flowSamples = generateFlowSteps(flow_min.getValue(), flow_max.getValue(), (FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute(), Double.valueOf(flowRate.getValue()));
		List newFlowSamples = buildFlowSamples(flowSamples, flowDefinition.getNominalFlow().getPhysicalAttribute().getValue(), flowDefinition.getFlowRange());
		for (int i = 0; i < flowSamples.size(); i++) {
			Double flow = (Double) flowSamples.get(i);
			flowAttribute.setValue(flow.doubleValue());
			FlowAttribute massFlowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flowAttribute);
			convertFlowUnit(massFlowAttribute, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
			double massFlow = massFlowAttribute.getValue();
			// Limit test, lock handling and detail capture follow sizeStraightTube. The lock can
			// only come from the gas checks in computeSplitTubePoint.
			if (withinLimits && !(massFlow > flowMaxValue) && !(massFlow < flowMinValue)) {
				FlowRecord neededRecord = computeSplitTubePoint(flowAttribute, sizingRecord);
				boolean haved = newFlowSamples.contains(flow);
				if (!haved && withinLimits && neededRecord.flowLocked && !markerAdded) {
					markerAdded = true;
					withinLimits = false;
					ChartLegendEntry tempMarker = new ChartLegendEntry();
					markers.add(tempMarker);
					tempMarker.visible = false;
					tempMarker.chartValue = neededRecord.flowMinimum;
					tempMarker.languageResource = environment.getResource("resultMarker.maxVelocity");
					tempMarker.color = ChartColors.fromChartColor(ChartColors.orange);
					sortMarkers(markers);
					if (tempMarker.chartValue <= flowMinValue) {
						SizingStatus status = new SizingStatus();
						status.setId("velocity_too_high_by_mach_no");
						status.setSeverity(MessageSeverity.error);
						status.setMessage(messages.getString(new StringBuilder().append("sizingStatus.").append(status.getId()).toString()));
						sizingResult.getSizingStatuses().add(status);
						sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
						return true;
					}
					tempMarker.selected = true;
					velocityChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					accuracyChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					pressureChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
				}
				if (withinLimits) {
					lastRecord = neededRecord;
				}
				velocityLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowMaximum));
				accuracyLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowScale));
				accuracyMinusLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), -neededRecord.flowScale));
				PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), neededRecord.flowOffset);
				convertAttributeUnit(temp, pressureUnit.getType(), unitTypes);
				pressureLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), temp.getValue()));
				if (withinLimits && !nominalFlowDetailSet && flow.doubleValue() == flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()) {
					SizingResultDetail accuracyDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(accuracyDetail);
					accuracyDetail.setType(SizingResultDetailType.ACCURACY);
					accuracyDetail.setDetail(Double.valueOf(neededRecord.flowScale));
					SizingResultDetail pressureDropDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(pressureDropDetail);
					pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
					pressureDropDetail.setDetail(temp);
					if (neededRecord.flowDefault != null) {
						SizingResultDetail machDetail = new SizingResultDetail();
						sizingResult.getResultDetails().add(machDetail);
						machDetail.setType(SizingResultDetailType.UNSPECIFIED);
						machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
						machDetail.setDetail(neededRecord.flowDefault);
					}
					nominalFlowDetailSet = true;
				}
			}
		}
		// The fallback details come from the last sample before any lock, as in sizeStraightTube.
		if (!nominalFlowDetailSet) {
			if (lastRecord != null) {
				SizingResultDetail accuracyDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(accuracyDetail);
				accuracyDetail.setType(SizingResultDetailType.ACCURACY);
				accuracyDetail.setDetail(Double.valueOf(lastRecord.flowScale));
			}
			if (lastRecord != null) {
				PhysicalAttribute pressureMinValue = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), lastRecord.flowOffset);
				convertAttributeUnit(pressureMinValue, pressureUnit.getType(), unitTypes);
				SizingResultDetail pressureDropDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(pressureDropDetail);
				pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
				pressureDropDetail.setDetail(pressureMinValue);
			}
			if (lastRecord != null && lastRecord.flowDefault != null) {
				SizingResultDetail machDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(machDetail);
				machDetail.setType(SizingResultDetailType.UNSPECIFIED);
				machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
				machDetail.setDetail(lastRecord.flowDefault);
			}
		}
		// The flow range and the score raise follow sizeStraightTube, with no liquid requirement.
		if (lastRecord != null) {
			SizingResultDetail flowRangeDetail = new SizingResultDetail();
			sizingResult.getResultDetails().add(flowRangeDetail);
			flowRangeDetail.setType(SizingResultDetailType.FLOW_RANGE);
			flowRangeDetail.setDetail(new Range(flow_min, lastRecord.flowAttribute));
			if (((CoreUtils.isAboveFifty(sizingResult.getRecommendationScore())) || (CoreUtils.isAtLeastHundred(sizingResult.getRecommendationScore()))) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= flow_min.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= lastRecord.flowAttribute.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= nominal_flow.getValue() / 10.0D) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= nominal_flow.getValue() / 2.0D)) {
				sizingResult.setRecommendationScore(CoreUtils.upperBoundAdjust(sizingResult.getRecommendationScore()));
			}
		}
		addResultValues(sizingResult, flowDefinition, flowRate);
		return true;
	}

	/**
	 * Computes one point for the split-tube variant. Accuracy follows the same two formulas as
	 * computeStraightTubePoint. For gas, flowDefault holds the Mach number, and flowLocked is set
	 * when it exceeds mach_no_max or the velocity exceeds velocity_max. Velocity example: 1 kg/s,
	 * ρ 1000, 2 tubes and d 0.02 m give 1/1000/(2·π·0.0001) ≈ 1.59 m/s.
	 */
	private FlowRecord computeSplitTubePoint(FlowAttribute flow, SplitTubeRecord splitTubeRecord) {
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		convertFlowUnit(flowAttribute, UnitType.MASS_KG_S, FlowType.mass, splitTubeRecord.items, splitTubeRecord.attribute);
		double flowMinimum = flowAttribute.getValue();
		FlowRecord splitTubeCheck = new FlowRecord();
		splitTubeCheck.flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		splitTubeCheck.flowMinimum = flowMinimum;
		boolean hasStabilityLimit = splitTubeRecord.molarWeightValue != null;
		if (hasStabilityLimit && !(flowMinimum < splitTubeRecord.molarWeightValue * 100D / splitTubeRecord.pressureValue)) {
			splitTubeCheck.flowScale = splitTubeRecord.pressureValue;
		} else {
			splitTubeCheck.flowScale = (splitTubeCheck.flowMinimum / 100D * splitTubeRecord.pressureValue + splitTubeRecord.densityValue * splitTubeRecord.temperatureValue) / splitTubeCheck.flowMinimum * 100D;
		}
		// Vmax1-2 = Ṁ / Z1 * p * π/4 * d^2
		splitTubeCheck.flowMaximum = splitTubeCheck.flowMinimum / splitTubeRecord.maxValue / (splitTubeRecord.limitValue * 3.141592653589793D * Math.pow(splitTubeRecord.minValue / 2D, 2D));
		// flowStep holds the Reynolds number ρ·v·d/μ of one tube.
		splitTubeCheck.flowStep = splitTubeRecord.maxValue * splitTubeCheck.flowMaximum * splitTubeRecord.minValue / splitTubeRecord.stepValue;
		if (splitTubeRecord.aggregateType == AggregateType.GASEOUS) {
			splitTubeCheck.flowDefault = splitTubeCheck.flowMaximum / splitTubeRecord.compressibilityValue;
			if (splitTubeCheck.flowDefault > splitTubeRecord.viscosityValue) {
				splitTubeCheck.flowLocked = true;
			}
			if (splitTubeCheck.flowMaximum > splitTubeRecord.velocityMax) {
				splitTubeCheck.flowLocked = true;
			}
		}
		// The pressure drop uses the shared pressure-loss routine with the record's tube
		// coefficients.
		splitTubeCheck.flowOffset = computePressureLoss(flowMinimum, splitTubeCheck.flowMaximum, splitTubeRecord);
		return splitTubeCheck;
	}

	/**
	 * Sizes the low-flow variant. It uses a single-tube velocity like sizeStraightTube and the
	 * margin-free accuracy formula. For gas it locks at the first generated sample above the Mach
	 * limit or velocity_max. Before charting, each of number_of_bends bends must have a
	 * deflection-angle parameter.
	 */
	private boolean sizeLowFlow(FluidModel fluidModel, FlowDefinition flowDefinition, Meter meter, List calculablePhysicalAttributes, SizingResult sizingResult) {
		ResourceBundle messages = environment.getMessageBundle();
		SizingResultDetail nominalSizeDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalSizeDetail);
		nominalSizeDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
		long feature_value = sizingResult.getMeterCombination().getFeatureValue("nominal_size");
		nominalSizeDetail.setDetail(meter.findFeature("nominal_size").findItem(feature_value).getName());

		CalculablePhysicalAttribute calculablePhysicalAttribute;
		PhysicalAttribute attribute;
		PhysicalAttribute operatingPressure = null;
		PhysicalAttribute operatingTemperature = null;
		Double density = null;
		Double viscosity = null;
		Double pressureValue = null;
		Double temperatureValue = null;
		List unitTypes = getItemNames(fluidModel);
		// Density and viscosity go to SI units. Pressure and temperature are copied in the user's
		// units and also read in N/m² and kelvin.
		for (Iterator iterator = fluidModel.getAttributes().iterator(); iterator.hasNext();) {
			calculablePhysicalAttribute = (CalculablePhysicalAttribute) iterator.next();
			attribute = calculablePhysicalAttribute.getPhysicalAttribute();
			switch (attribute.getType()) {

				case DENSITY:
					PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, resources.getUnit(UnitType.DENS_KG_M3), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					density = temp.getValue();
					break;

				case VISCOSITY:
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VISCOSITY, resources.getUnit(UnitType.VISC_NS_M2), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					viscosity = temp.getValue();
					break;

				case PRESSURE:
					operatingPressure = PhysicalAttributeFactory.copyAttribute(attribute);
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_N_M2), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					pressureValue = temp.getValue();
					break;

				case TEMPERATURE:
					operatingTemperature = PhysicalAttributeFactory.copyAttribute(attribute);
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.TEMPERATURE, resources.getUnit(UnitType.TEMP_KELVIN), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					temperatureValue = temp.getValue();
					break;

				case RATIO_OF_SPECIFIC_HEATS:
					Double.valueOf(attribute.getValue());
					break;

				case MOL_WEIGHT:
					Double.valueOf(attribute.getValue());
					break;

				default:
					break;
			}
		}

		Double speedOfSound = computeSpeedOfSound(fluidModel, unitTypes);
		PhysicalAttribute normDensity = null;
		if (flowDefinition != null && flowDefinition.getNormDensity() != null) {
			normDensity = flowDefinition.getNormDensity().getPhysicalAttribute();
		}
		checkOperatingLimits(sizingResult, operatingTemperature, operatingPressure, calculablePhysicalAttributes, unitTypes);
		PhysicalAttribute velocity_max = (PhysicalAttribute) getResultValue("velocity_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(velocity_max, UnitType.VELOCITY_M_S, unitTypes);
		double velocityMaxValue = velocity_max.getValue();
		Double mach_no_max = (Double) getResultValue("mach_no_max", calculablePhysicalAttributes, Double.class);
		// The flow limits are captured in kg/s between their two in-place conversions.
		FlowAttribute flow_min = (FlowAttribute) getResultValue("flow_min", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_min, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMinValue = flow_min.getValue();
		convertFlowUnit(flow_min, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute flow_max = (FlowAttribute) getResultValue("flow_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_max, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMaxValue = flow_max.getValue();
		convertFlowUnit(flow_max, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute nominal_flow = (FlowAttribute) getResultValue("nominal_flow", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(nominal_flow, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double nominalFlowValue = nominal_flow.getValue();
		convertFlowUnit(nominal_flow, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		SizingResultDetail nominalFlowDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalFlowDetail);
		nominalFlowDetail.setType(SizingResultDetailType.NOMINAL_FLOW);
		nominalFlowDetail.setDetail((FlowAttribute) PhysicalAttributeFactory.copyAttribute(nominal_flow));
		// Only gas and liquid continue; any other aggregate ends with an unsupported-aggregate
		// status.
		Double baseError;
		if (fluidModel.getFluid().getAggregateType() == AggregateType.GASEOUS) {
			baseError = (Double) getResultValue("base_error_gaseous", calculablePhysicalAttributes, Double.class);
		} else {
			if (fluidModel.getFluid().getAggregateType() != AggregateType.LIQUID) {
				SizingStatus status = createAggregateNotSupportedStatus(fluidModel.getFluid().getAggregateType(), messages);
				sizingResult.getSizingStatuses().add(status);
				sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
				return true;
			}
			baseError = (Double) getResultValue("base_error_liquid", calculablePhysicalAttributes, Double.class);
		}
		Double nominalError = (Double) getResultValue("nominal_error", calculablePhysicalAttributes, Double.class);
		PhysicalAttribute pipe_diameter = (PhysicalAttribute) getResultValue("pipe_diameter", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(pipe_diameter, UnitType.LENGTH_M, unitTypes);
		double pipeDiameter = pipe_diameter.getValue();
		PhysicalAttribute pipeLength = (PhysicalAttribute) getResultValue("pipe_length", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(pipeLength, UnitType.LENGTH_M, unitTypes);
		pipeLength.getValue();
		List bends = new ArrayList();
		Double numberOfBends = (Double) getResultValue("number_of_bends", calculablePhysicalAttributes, Double.class);
		// Example: number_of_bends 2 checks the bend_1_ and bend_2_ parameters. The first missing
		// deflection angle records a missing-parameter status naming it, lowers the score, and
		// ends sizing after the size and rated-flow details. Radius, diameter and outlet length
		// are converted to metres for each bend.
		for (int bendIndex = 1; bendIndex <= numberOfBends; bendIndex++) {
			bends.add(new Bend());
			Double deflectionAngle;
			if ((deflectionAngle = (Double) getResultValue(new StringBuilder("bend_").append(bendIndex).append("_deflection_angle").toString(), calculablePhysicalAttributes, Double.class)) == null) {
				SizingStatus status = createMissingParameterStatus(meter, new StringBuilder("bend_").append(bendIndex).append("_deflection_angle").toString(), messages);
				sizingResult.getSizingStatuses().add(status);
				sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
				return true;
			}
			deflectionAngle.doubleValue();
			PhysicalAttribute bendRadius = (PhysicalAttribute) getResultValue(new StringBuilder("bend_").append(bendIndex).append("_radius").toString(), calculablePhysicalAttributes, PhysicalAttribute.class);
			convertAttributeUnit(bendRadius, UnitType.LENGTH_M, unitTypes);
			bendRadius.getValue();
			PhysicalAttribute bendDiameter = (PhysicalAttribute) getResultValue(new StringBuilder("bend_").append(bendIndex).append("_diameter").toString(), calculablePhysicalAttributes, PhysicalAttribute.class);
			convertAttributeUnit(bendDiameter, UnitType.LENGTH_M, unitTypes);
			bendDiameter.getValue();
			PhysicalAttribute bendOutletLength = (PhysicalAttribute) getResultValue(new StringBuilder("bend_").append(bendIndex).append("_outlet_length").toString(), calculablePhysicalAttributes, PhysicalAttribute.class);
			convertAttributeUnit(bendOutletLength, UnitType.LENGTH_M, unitTypes);
			bendOutletLength.getValue();
		}
		FatUnit nominalFlowUnit = resources.toFatUnit(flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit());
		LanguageResource flowLabel;
		if (((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType() == FlowType.norm_volume && flowDefinition.getNormCondition() != null) {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate", "chart.flowNorm" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("] (").append(flowDefinition.getNormCondition().getName()).append(")").toString());
		} else {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("]").toString());
		}
		Unit velocityUnit = resources.getUnit(UnitType.VELOCITY_M_S);
		FatUnit velocityUnitSpaced = resources.toFatUnit(velocityUnit);
		LanguageResource velocityLine = environment.getResource("chart.velocity");
		LanguageResource velocityMessage = environment.getResources(Arrays.asList(new String[] { "chart.velocity" }), new StringBuilder().append("${0} [").append(velocityUnitSpaced.getName()).append("]").toString());
		LanguageResource accuracyLine = environment.getResource("chart.accuracy");
		LanguageResource accuracyMessage = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0} [%]");
		LanguageResource accuracyMinusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}- [%]");
		LanguageResource accuracyPlusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}+ [%]");
		Unit pressureUnit = operatingPressure.getUnit();
		FatUnit pressureUnitSpaced = resources.toFatUnit(pressureUnit);
		LanguageResource pressureLine = environment.getResource("chart.pressureDrop");
		LanguageResource pressureMessage = environment.getResources(Arrays.asList(new String[] { "chart.pressureDrop" }), new StringBuilder().append("${0} [").append(pressureUnitSpaced.getName()).append("]").toString());
		ChartData velocityChart = new ChartData();
		ChartData.Color errorColor = ChartColors.fromChartColor(ChartColors.blue);
		ChartData.Line velocityLinePoints = new ChartData.Line(velocityMessage, errorColor);
		velocityChart.addLine(velocityLinePoints);
		velocityChart.setChartTitle(velocityLine);
		velocityChart.setDomainLabel(flowLabel);
		velocityChart.setRangeLabel(velocityMessage);
		velocityChart.setYValueType(PhysicalAttributeType.VELOCITY);
		sizingResult.getResultData().add(new AnchorPair(velocityLine, velocityChart));
		ChartData accuracyChart = new ChartData();
		ChartData.Line accuracyLinePoints = new ChartData.Line(accuracyPlusLine, errorColor);
		ChartData.Line accuracyMinusLinePoints = new ChartData.Line(accuracyMinusLine, errorColor);
		accuracyChart.addLine(accuracyLinePoints);
		accuracyChart.addLine(accuracyMinusLinePoints);
		accuracyChart.setChartTitle(accuracyLine);
		accuracyChart.setDomainLabel(flowLabel);
		accuracyChart.setRangeLabel(accuracyMessage);
		// The accuracy axis is fixed at ±2.5 for this model.
		accuracyChart.setRangeLimits(new Range(Double.valueOf(-2.5D), Double.valueOf(2.5D)));
		sizingResult.getResultData().add(new AnchorPair(accuracyLine, accuracyChart));
		ChartData pressureChart = new ChartData();
		ChartData.Line pressureLinePoints = new ChartData.Line(pressureMessage, errorColor);
		pressureChart.addLine(pressureLinePoints);
		pressureChart.setChartTitle(pressureLine);
		pressureChart.setDomainLabel(flowLabel);
		pressureChart.setRangeLabel(pressureMessage);
		pressureChart.setYValueType(PhysicalAttributeType.PRESSURE);
		sizingResult.getResultData().add(new AnchorPair(pressureLine, pressureChart));
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow_min);
		List flows = new ArrayList();
		if (flowDefinition.getFlowRange().getMin() != null) {
			flows.add(flowDefinition.getFlowRange().getMin());
		}
		flows.add(Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()));
		if (flowDefinition.getFlowRange().getMax() != null) {
			flows.add(flowDefinition.getFlowRange().getMax());
		}
		boolean nominalFlowDetailSet = false;
		boolean withinLimits = true;
		FlowRecord lastRecord = null;
		List<ChartLegendEntry> markers = new ArrayList<ChartLegendEntry>();
		boolean markerAdded = false;
		double nominal_flow_increment = nominalFlowValue / 100D;
		// The mass flow at velocity_max through one tube, computed as in sizeStraightTube. In the
		// user's unit it becomes the second fixed sample and an important value.
		double maxVelocityFlow = velocityMaxValue * (pipeDiameter * 3.141592653589793D * pipeDiameter * density) / 4D;
		PhysicalAttribute maxVelocityFlowRate = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE, resources.getUnit(UnitType.MASS_KG_S), maxVelocityFlow);
		convertAttributeUnit(maxVelocityFlowRate, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), unitTypes);
		List flowSamples = generateFlowSteps(flow_min.getValue(), flow_max.getValue(), (FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute(), Double.valueOf(maxVelocityFlowRate.getValue()));
		List newFlowSamples = buildFlowSamples(flowSamples, flowDefinition.getNominalFlow().getPhysicalAttribute().getValue(), flowDefinition.getFlowRange());
		// LowFlowRecord holds, by assignment: nominalSize the base error, flowRate the nominal
		// error, velocityValue one percent of the rated flow, minValue the diameter in m, maxValue
		// the density, stepValue the viscosity, pressureValue the speed of sound,
		// compressibilityValue mach_no_max, and viscosityValue velocity_max in m/s.
		LowFlowRecord sizingRecord = new LowFlowRecord();
		sizingRecord.label = lowFlowName;
		sizingRecord.attribute = normDensity;
		sizingRecord.unitType = pressureUnit.getType();
		sizingRecord.items = unitTypes;
		sizingRecord.chartLine1 = velocityLinePoints;
		sizingRecord.chartLine2 = accuracyLinePoints;
		sizingRecord.chartLine3 = accuracyMinusLinePoints;
		sizingRecord.chartLine4 = pressureLinePoints;
		sizingRecord.aggregateType = fluidModel.getFluid().getAggregateType();
		sizingRecord.nominalSize = baseError;
		sizingRecord.flowRate = nominalError;
		sizingRecord.velocityValue = nominal_flow_increment;
		sizingRecord.minValue = pipeDiameter;
		sizingRecord.maxValue = density;
		sizingRecord.stepValue = viscosity;
		pressureValue.doubleValue();
		temperatureValue.doubleValue();
		sizingRecord.pressureValue = speedOfSound;
		sizingRecord.compressibilityValue = mach_no_max;
		sizingRecord.viscosityValue = velocityMaxValue;
		computeTubeParameters(sizingRecord, calculablePhysicalAttributes);
		sizingResult.setUserData(sizingRecord);
		for (int i = 0; i < flowSamples.size(); i++) {
			Double flow = (Double) flowSamples.get(i);
			flowAttribute.setValue(flow.doubleValue());
			FlowAttribute massFlowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flowAttribute);
			convertFlowUnit(massFlowAttribute, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
			double massFlow = massFlowAttribute.getValue();
			// Limit test, lock handling and detail capture follow sizeStraightTube. A lock here
			// comes only from the gas checks in computeLowFlowPoint.
			if (withinLimits && !(massFlow > flowMaxValue) && !(massFlow < flowMinValue)) {
				FlowRecord neededRecord = computeLowFlowPoint(flowAttribute, sizingRecord);
				boolean haved = newFlowSamples.contains(flow);
				if (!haved && withinLimits && neededRecord.flowLocked && !markerAdded) {
					markerAdded = true;
					withinLimits = false;
					ChartLegendEntry tempMarker = new ChartLegendEntry();
					markers.add(tempMarker);
					tempMarker.visible = false;
					tempMarker.chartValue = neededRecord.flowMinimum;
					tempMarker.languageResource = environment.getResource("resultMarker.maxVelocity");
					tempMarker.color = ChartColors.fromChartColor(ChartColors.orange);
					sortMarkers(markers);
					if (tempMarker.chartValue <= flowMinValue) {
						SizingStatus status = new SizingStatus();
						status.setId("velocity_too_high_by_mach_no");
						status.setSeverity(MessageSeverity.error);
						status.setMessage(messages.getString(new StringBuilder().append("sizingStatus.").append(status.getId()).toString()));
						sizingResult.getSizingStatuses().add(status);
						sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
						return true;
					}
					tempMarker.selected = true;
					velocityChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					accuracyChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					pressureChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
				}
				if (withinLimits) {
					lastRecord = neededRecord;
				}
				velocityLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowMaximum));
				accuracyLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowScale));
				accuracyMinusLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), -neededRecord.flowScale));
				PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), neededRecord.flowOffset);
				convertAttributeUnit(temp, pressureUnit.getType(), unitTypes);
				pressureLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), temp.getValue()));
				if (withinLimits && !nominalFlowDetailSet && flow.doubleValue() == flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()) {
					SizingResultDetail accuracyDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(accuracyDetail);
					accuracyDetail.setType(SizingResultDetailType.ACCURACY);
					accuracyDetail.setDetail(Double.valueOf(neededRecord.flowScale));
					SizingResultDetail pressureDropDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(pressureDropDetail);
					pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
					pressureDropDetail.setDetail(temp);
					if (neededRecord.flowDefault != null) {
						SizingResultDetail machDetail = new SizingResultDetail();
						sizingResult.getResultDetails().add(machDetail);
						machDetail.setType(SizingResultDetailType.UNSPECIFIED);
						machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
						machDetail.setDetail(neededRecord.flowDefault);
					}
					nominalFlowDetailSet = true;
				}
			}
		}
		// The fallback details come from the last sample before any lock.
		if (!nominalFlowDetailSet) {
			if (lastRecord != null) {
				SizingResultDetail accuracyDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(accuracyDetail);
				accuracyDetail.setType(SizingResultDetailType.ACCURACY);
				accuracyDetail.setDetail(Double.valueOf(lastRecord.flowScale));
			}
			if (lastRecord != null) {
				PhysicalAttribute pressureMinValue = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), lastRecord.flowOffset);
				convertAttributeUnit(pressureMinValue, pressureUnit.getType(), unitTypes);
				SizingResultDetail pressureDropDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(pressureDropDetail);
				pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
				pressureDropDetail.setDetail(pressureMinValue);
			}
			if (lastRecord != null && lastRecord.flowDefault != null) {
				SizingResultDetail machDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(machDetail);
				machDetail.setType(SizingResultDetailType.UNSPECIFIED);
				machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
				machDetail.setDetail(lastRecord.flowDefault);
			}
		}
		// The flow range and the score raise follow sizeStraightTube.
		if (lastRecord != null) {
			SizingResultDetail flowRangeDetail = new SizingResultDetail();
			sizingResult.getResultDetails().add(flowRangeDetail);
			flowRangeDetail.setType(SizingResultDetailType.FLOW_RANGE);
			flowRangeDetail.setDetail(new Range(flow_min, lastRecord.flowAttribute));
			if (((CoreUtils.isAboveFifty(sizingResult.getRecommendationScore())) || (CoreUtils.isAtLeastHundred(sizingResult.getRecommendationScore()))) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= flow_min.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= lastRecord.flowAttribute.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= nominal_flow.getValue() / 10.0D) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= nominal_flow.getValue() / 2.0D)) {
				sizingResult.setRecommendationScore(CoreUtils.upperBoundAdjust(sizingResult.getRecommendationScore()));
			}
		}
		addResultValues(sizingResult, flowDefinition, maxVelocityFlowRate);
		return true;
	}

	/**
	 * Computes one point for the low-flow variant. Accuracy is always base + rated·nominalError/ṁ,
	 * with no stability branch. Velocity is 4ṁ/(π·d²·ρ). For gas, the Mach number (velocity over
	 * the speed of sound) goes into flowDefault and locks the point when it exceeds mach_no_max; a
	 * velocity above velocity_max also locks it.
	 */
	private FlowRecord computeLowFlowPoint(FlowAttribute flow, LowFlowRecord lowFlowRecord) {
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		convertFlowUnit(flowAttribute, UnitType.MASS_KG_S, FlowType.mass, lowFlowRecord.items, lowFlowRecord.attribute);
		double flowMinimum = flowAttribute.getValue();
		FlowRecord flowPoint = new FlowRecord();
		flowPoint.flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		flowPoint.flowMinimum = flowMinimum;
		// Example: base 0.1, one percent of rated flow 0.1 kg/s, nominal error 0.5 and ṁ 0.5 give
		// (0.0005 + 0.05)/0.5·100 = 10.1, the same as 0.1 + 10·0.5/0.5.
		flowPoint.flowScale = (flowPoint.flowMinimum / 100D * lowFlowRecord.nominalSize + lowFlowRecord.velocityValue * lowFlowRecord.flowRate) / flowPoint.flowMinimum * 100D;
		flowPoint.flowMaximum = 4D * flowPoint.flowMinimum / (3.141592653589793D * lowFlowRecord.minValue * lowFlowRecord.minValue * lowFlowRecord.maxValue);
		flowPoint.flowStep = lowFlowRecord.maxValue * flowPoint.flowMaximum * lowFlowRecord.minValue / lowFlowRecord.stepValue;
		if (lowFlowRecord.aggregateType == AggregateType.GASEOUS) {
			flowPoint.flowDefault = flowPoint.flowMaximum / lowFlowRecord.pressureValue;
			if (flowPoint.flowDefault > lowFlowRecord.compressibilityValue) {
				flowPoint.flowLocked = true;
			}
			if (flowPoint.flowMaximum > lowFlowRecord.viscosityValue) {
				flowPoint.flowLocked = true;
			}
		}
		flowPoint.flowOffset = computePressureLoss(flowMinimum, flowPoint.flowMaximum, lowFlowRecord);
		return flowPoint;
	}

	/**
	 * Liquid-only variant. Any other aggregate is rejected before the nominal-size detail is
	 * written, so such results carry only the status. Samples have no second fixed point, no speed
	 * of sound is computed, and the accuracy uses a ten-percent threshold on the rated flow.
	 * computeOptibatchPoint never sets a lock, so every generated sample within the meter limits
	 * is used.
	 */
	private boolean sizeOptibatch(FluidModel fluidModel, FlowDefinition flowDefinition, Meter meter, List calculablePhysicalAttributes, SizingResult sizingResult) {
		ResourceBundle messages = environment.getMessageBundle();
		if (fluidModel.getFluid().getAggregateType() != AggregateType.LIQUID) {
			SizingStatus status = createAggregateNotSupportedStatus(fluidModel.getFluid().getAggregateType(), messages);
			sizingResult.getSizingStatuses().add(status);
			sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
			return true;
		}
		SizingResultDetail nominalSizeDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalSizeDetail);
		nominalSizeDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
		long feature_value = sizingResult.getMeterCombination().getFeatureValue("nominal_size");
		nominalSizeDetail.setDetail(meter.findFeature("nominal_size").findItem(feature_value).getName());

		CalculablePhysicalAttribute calculablePhysicalAttribute;
		PhysicalAttribute attribute;
		Double density = null;
		Double viscosity = null;
		PhysicalAttribute operatingPressure = null;
		PhysicalAttribute operatingTemperature = null;
		List unitTypes = getItemNames(fluidModel);
		// Density and viscosity go to SI units; pressure and temperature are copied in the user's
		// units.
		for (Iterator iterator = fluidModel.getAttributes().iterator(); iterator.hasNext();) {
			calculablePhysicalAttribute = (CalculablePhysicalAttribute) iterator.next();
			attribute = calculablePhysicalAttribute.getPhysicalAttribute();
			switch (attribute.getType()) {

				case DENSITY:
					PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, resources.getUnit(UnitType.DENS_KG_M3), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					density = temp.getValue();
					break;

				case VISCOSITY:
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VISCOSITY, resources.getUnit(UnitType.VISC_NS_M2), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					viscosity = temp.getValue();
					break;

				case PRESSURE:
					operatingPressure = PhysicalAttributeFactory.copyAttribute(attribute);
					break;

				case TEMPERATURE:
					operatingTemperature = PhysicalAttributeFactory.copyAttribute(attribute);
					break;

				default:
					break;
			}
		}

		PhysicalAttribute normDensity = null;
		if (flowDefinition != null && flowDefinition.getNormDensity() != null) {
			normDensity = flowDefinition.getNormDensity().getPhysicalAttribute();
		}
		checkOperatingLimits(sizingResult, operatingTemperature, operatingPressure, calculablePhysicalAttributes, unitTypes);
		// The flow limits are captured in kg/s between their two in-place conversions.
		FlowAttribute flow_min = (FlowAttribute) getResultValue("flow_min", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_min, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMinValue = flow_min.getValue();
		convertFlowUnit(flow_min, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute flow_max = (FlowAttribute) getResultValue("flow_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_max, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMaxValue = flow_max.getValue();
		convertFlowUnit(flow_max, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute nominal_flow = (FlowAttribute) getResultValue("nominal_flow", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(nominal_flow, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double nominalFlowValue = nominal_flow.getValue();
		convertFlowUnit(nominal_flow, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		SizingResultDetail nominalFlowDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalFlowDetail);
		nominalFlowDetail.setType(SizingResultDetailType.NOMINAL_FLOW);
		nominalFlowDetail.setDetail((FlowAttribute) PhysicalAttributeFactory.copyAttribute(nominal_flow));
		// Only the liquid base error is read, which matches the liquid-only check at the start.
		Double baseError = (Double) getResultValue("base_error_liquid", calculablePhysicalAttributes, Double.class);
		Double nominalError = (Double) getResultValue("nominal_error", calculablePhysicalAttributes, Double.class);
		FatUnit nominalFlowUnit = resources.toFatUnit(flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit());
		LanguageResource flowLabel;
		if (((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType() == FlowType.norm_volume && flowDefinition.getNormCondition() != null) {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate", "chart.flowNorm" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("] (").append(flowDefinition.getNormCondition().getName()).append(")").toString());
		} else {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("]").toString());
		}
		Unit velocityUnit = resources.getUnit(UnitType.VELOCITY_M_S);
		FatUnit velocityUnitSpaced = resources.toFatUnit(velocityUnit);
		LanguageResource velocityLine = environment.getResource("chart.velocity");
		LanguageResource velocityMessage = environment.getResources(Arrays.asList(new String[] { "chart.velocity" }), new StringBuilder().append("${0} [").append(velocityUnitSpaced.getName()).append("]").toString());
		LanguageResource accuracyLine = environment.getResource("chart.accuracy");
		LanguageResource accuracyMessage = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0} [%]");
		LanguageResource accuracyMinusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}- [%]");
		LanguageResource accuracyPlusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}+ [%]");
		Unit pressureUnit = operatingPressure.getUnit();
		FatUnit pressureUnitSpaced = resources.toFatUnit(pressureUnit);
		LanguageResource pressureLine = environment.getResource("chart.pressureDrop");
		LanguageResource pressureMessage = environment.getResources(Arrays.asList(new String[] { "chart.pressureDrop" }), new StringBuilder().append("${0} [").append(pressureUnitSpaced.getName()).append("]").toString());
		ChartData velocityChart = new ChartData();
		ChartData.Color errorColor = ChartColors.fromChartColor(ChartColors.blue);
		ChartData.Line velocityLinePoints = new ChartData.Line(velocityMessage, errorColor);
		velocityChart.addLine(velocityLinePoints);
		velocityChart.setChartTitle(velocityLine);
		velocityChart.setDomainLabel(flowLabel);
		velocityChart.setRangeLabel(velocityMessage);
		velocityChart.setYValueType(PhysicalAttributeType.VELOCITY);
		sizingResult.getResultData().add(new AnchorPair(velocityLine, velocityChart));
		ChartData accuracyChart = new ChartData();
		ChartData.Line accuracyLinePoints = new ChartData.Line(accuracyPlusLine, errorColor);
		ChartData.Line accuracyMinusLinePoints = new ChartData.Line(accuracyMinusLine, errorColor);
		accuracyChart.addLine(accuracyLinePoints);
		accuracyChart.addLine(accuracyMinusLinePoints);
		accuracyChart.setChartTitle(accuracyLine);
		accuracyChart.setDomainLabel(flowLabel);
		accuracyChart.setRangeLabel(accuracyMessage);
		// The accuracy axis is fixed at ±2.5 for this model.
		accuracyChart.setRangeLimits(new Range(Double.valueOf(-2.5D), Double.valueOf(2.5D)));
		sizingResult.getResultData().add(new AnchorPair(accuracyLine, accuracyChart));
		ChartData pressureChart = new ChartData();
		ChartData.Line pressureLinePoints = new ChartData.Line(pressureMessage, errorColor);
		pressureChart.addLine(pressureLinePoints);
		pressureChart.setChartTitle(pressureLine);
		pressureChart.setDomainLabel(flowLabel);
		pressureChart.setRangeLabel(pressureMessage);
		pressureChart.setYValueType(PhysicalAttributeType.PRESSURE);
		sizingResult.getResultData().add(new AnchorPair(pressureLine, pressureChart));
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow_min);
		List flows = new ArrayList();
		if (flowDefinition.getFlowRange().getMin() != null) {
			flows.add(flowDefinition.getFlowRange().getMin());
		}
		flows.add(Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()));
		if (flowDefinition.getFlowRange().getMax() != null) {
			flows.add(flowDefinition.getFlowRange().getMax());
		}
		boolean nominalFlowDetailSet = false;
		boolean withinLimits = true;
		FlowRecord lastRecord = null;
		List<ChartLegendEntry> markers = new ArrayList<ChartLegendEntry>();
		boolean markerAdded = false;
		// A null secondary flow means only the nominal flow is forced into the generated steps.
		List flowSamples = generateFlowSteps(flow_min.getValue(), flow_max.getValue(), (FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute(), null);
		List newFlowSamples = buildFlowSamples(flowSamples, flowDefinition.getNominalFlow().getPhysicalAttribute().getValue(), flowDefinition.getFlowRange());
		// Here velocityValue holds the rated flow in kg/s itself, not one percent of it. minValue
		// is left for computeTubeParameters to fill with the diameter in metres.
		SizingRecord sizingRecord = new SizingRecord();
		sizingRecord.label = optibatchName;
		sizingRecord.attribute = normDensity;
		sizingRecord.unitType = pressureUnit.getType();
		sizingRecord.items = unitTypes;
		sizingRecord.chartLine1 = velocityLinePoints;
		sizingRecord.chartLine2 = accuracyLinePoints;
		sizingRecord.chartLine3 = accuracyMinusLinePoints;
		sizingRecord.chartLine4 = pressureLinePoints;
		fluidModel.getFluid().getAggregateType();
		sizingRecord.nominalSize = baseError;
		sizingRecord.flowRate = nominalError;
		sizingRecord.velocityValue = nominalFlowValue;
		sizingRecord.maxValue = density;
		sizingRecord.stepValue = viscosity;
		computeTubeParameters(sizingRecord, calculablePhysicalAttributes);
		sizingResult.setUserData(sizingRecord);
		for (int i = 0; i < flowSamples.size(); i++) {
			Double flow = (Double) flowSamples.get(i);
			flowAttribute.setValue(flow.doubleValue());
			FlowAttribute massFlowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flowAttribute);
			convertFlowUnit(massFlowAttribute, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
			double massFlow = massFlowAttribute.getValue();
			// Limit test and detail capture follow sizeStraightTube. Since no lock is ever set,
			// withinLimits stays true throughout.
			if (withinLimits && !(massFlow > flowMaxValue) && !(massFlow < flowMinValue)) {
				FlowRecord neededRecord = computeOptibatchPoint(flowAttribute, sizingRecord);
				boolean haved = newFlowSamples.contains(flow);
				if (!haved && withinLimits && neededRecord.flowLocked && !markerAdded) {
					markerAdded = true;
					withinLimits = false;
					ChartLegendEntry tempMarker = new ChartLegendEntry();
					markers.add(tempMarker);
					tempMarker.visible = false;
					tempMarker.chartValue = neededRecord.flowMinimum;
					tempMarker.languageResource = environment.getResource("resultMarker.maxVelocity");
					tempMarker.color = ChartColors.fromChartColor(ChartColors.orange);
					sortMarkers(markers);
					if (tempMarker.chartValue <= flowMinValue) {
						SizingStatus status = new SizingStatus();
						status.setId("velocity_too_high_by_mach_no");
						status.setSeverity(MessageSeverity.error);
						status.setMessage(messages.getString(new StringBuilder().append("sizingStatus.").append(status.getId()).toString()));
						sizingResult.getSizingStatuses().add(status);
						sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
						return true;
					}
					tempMarker.selected = true;
					velocityChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					accuracyChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					pressureChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
				}
				if (withinLimits) {
					lastRecord = neededRecord;
				}
				velocityLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowMaximum));
				accuracyLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowScale));
				accuracyMinusLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), -neededRecord.flowScale));
				PhysicalAttribute pressureMinValue = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), neededRecord.flowOffset);
				convertAttributeUnit(pressureMinValue, pressureUnit.getType(), unitTypes);
				pressureLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), pressureMinValue.getValue()));
				if (withinLimits && !nominalFlowDetailSet && flow.doubleValue() == flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()) {
					SizingResultDetail accuracyDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(accuracyDetail);
					accuracyDetail.setType(SizingResultDetailType.ACCURACY);
					accuracyDetail.setDetail(Double.valueOf(neededRecord.flowScale));
					SizingResultDetail pressureDropDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(pressureDropDetail);
					pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
					pressureDropDetail.setDetail(pressureMinValue);
					if (neededRecord.flowDefault != null) {
						SizingResultDetail machDetail = new SizingResultDetail();
						sizingResult.getResultDetails().add(machDetail);
						machDetail.setType(SizingResultDetailType.UNSPECIFIED);
						machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
						machDetail.setDetail(neededRecord.flowDefault);
					}
					nominalFlowDetailSet = true;
				}
			}
		}
		// The fallback details come from the last sampled point within the meter limits.
		if (!nominalFlowDetailSet) {
			if (lastRecord != null) {
				SizingResultDetail accuracyDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(accuracyDetail);
				accuracyDetail.setType(SizingResultDetailType.ACCURACY);
				accuracyDetail.setDetail(Double.valueOf(lastRecord.flowScale));
			}
			if (lastRecord != null) {
				PhysicalAttribute pressureMinValue = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), lastRecord.flowOffset);
				convertAttributeUnit(pressureMinValue, pressureUnit.getType(), unitTypes);
				SizingResultDetail pressureDropDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(pressureDropDetail);
				pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
				pressureDropDetail.setDetail(pressureMinValue);
			}
			if (lastRecord != null && lastRecord.flowDefault != null) {
				SizingResultDetail machDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(machDetail);
				machDetail.setType(SizingResultDetailType.UNSPECIFIED);
				machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
				machDetail.setDetail(lastRecord.flowDefault);
			}
		}
		// The flow range and the score raise follow sizeStraightTube.
		if (lastRecord != null) {
			SizingResultDetail flowRangeDetail = new SizingResultDetail();
			sizingResult.getResultDetails().add(flowRangeDetail);
			flowRangeDetail.setType(SizingResultDetailType.FLOW_RANGE);
			flowRangeDetail.setDetail(new Range(flow_min, lastRecord.flowAttribute));
			if (((CoreUtils.isAboveFifty(sizingResult.getRecommendationScore())) || (CoreUtils.isAtLeastHundred(sizingResult.getRecommendationScore()))) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= flow_min.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= lastRecord.flowAttribute.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= nominal_flow.getValue() / 10.0D) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= nominal_flow.getValue() / 2.0D)) {
				sizingResult.setRecommendationScore(CoreUtils.upperBoundAdjust(sizingResult.getRecommendationScore()));
			}
		}
		addResultValues(sizingResult, flowDefinition, null);
		return true;
	}

	/**
	 * Computes one point for the batching variant. Below ten percent of the rated flow the
	 * accuracy is base + nominalError/(ṁ/rated); from there up it is base + 0.05. Example: rated
	 * 10 kg/s, nominal error 0.01 and ṁ 0.5 give base + 0.01/0.05 = base + 0.2. Velocity is
	 * 2ṁ/(π·d²·ρ), and no lock or Mach number is set.
	 */
	private FlowRecord computeOptibatchPoint(FlowAttribute flow, SizingRecord optibatchRecord) {
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		convertFlowUnit(flowAttribute, UnitType.MASS_KG_S, FlowType.mass, optibatchRecord.items, optibatchRecord.attribute);
		double flowMinimum = flowAttribute.getValue();
		FlowRecord optibatchCheck = new FlowRecord();
		optibatchCheck.flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		optibatchCheck.flowMinimum = flowMinimum;
		if (optibatchCheck.flowMinimum < optibatchRecord.velocityValue * 0.1D) {
			optibatchCheck.flowScale = optibatchRecord.nominalSize + optibatchRecord.flowRate / (optibatchCheck.flowMinimum / optibatchRecord.velocityValue);
		} else {
			optibatchCheck.flowScale = optibatchRecord.nominalSize + 0.05D;
		}
		optibatchCheck.flowMaximum = 2D * optibatchCheck.flowMinimum / (3.141592653589793D * optibatchRecord.minValue * optibatchRecord.minValue * optibatchRecord.maxValue);
		optibatchCheck.flowStep = optibatchRecord.maxValue * optibatchCheck.flowMaximum * optibatchRecord.minValue / optibatchRecord.stepValue;
		optibatchCheck.flowOffset = computePressureLoss(flowMinimum, optibatchCheck.flowMaximum, optibatchRecord);
		return optibatchCheck;
	}

	/**
	 * Variant whose pressure drop comes from a piping model instead of computePressureLoss, so
	 * computeTubeParameters is not called. Like sizeOptibatch, it accepts only liquids and has no
	 * second fixed sample. It reads inlet/outlet pipe, bend and inclined-tube geometry in
	 * millimetres plus four loss coefficients, and stores them all in the record for
	 * computeOptigasPoint.
	 */
	private boolean sizeOptigas(FluidModel fluidModel, FlowDefinition flowDefinition, Meter meter, List calculablePhysicalAttributes, SizingResult sizingResult) {
		ResourceBundle messages = environment.getMessageBundle();
		if (fluidModel.getFluid().getAggregateType() != AggregateType.LIQUID) {
			SizingStatus status = createAggregateNotSupportedStatus(fluidModel.getFluid().getAggregateType(), messages);
			sizingResult.getSizingStatuses().add(status);
			sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
			return true;
		}
		SizingResultDetail nominalSizeDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalSizeDetail);
		nominalSizeDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
		long feature_value = sizingResult.getMeterCombination().getFeatureValue("nominal_size");
		nominalSizeDetail.setDetail(meter.findFeature("nominal_size").findItem(feature_value).getName());

		CalculablePhysicalAttribute calculablePhysicalAttribute;
		PhysicalAttribute attribute;
		Double density = null;
		Double viscosity = null;
		// viscosityMPas is the viscosity in mPa·s, which the pipe-flow objects in
		// computeOptigasPoint take.
		Double viscosityMPas = null;
		PhysicalAttribute operatingPressure = null;
		PhysicalAttribute operatingTemperature = null;
		List unitTypes = getItemNames(fluidModel);
		for (Iterator iterator = fluidModel.getAttributes().iterator(); iterator.hasNext();) {
			calculablePhysicalAttribute = (CalculablePhysicalAttribute) iterator.next();
			attribute = calculablePhysicalAttribute.getPhysicalAttribute();
			switch (attribute.getType()) {

				case DENSITY:
					PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, resources.getUnit(UnitType.DENS_KG_M3), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					density = temp.getValue();
					break;

				case VISCOSITY:
					temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VISCOSITY, resources.getUnit(UnitType.VISC_NS_M2), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					viscosity = temp.getValue();

					PhysicalAttribute tempMPas = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VISCOSITY, resources.getUnit(UnitType.VISC_MPAS), attribute.getValue());
					resources.combineAttributes(attribute, tempMPas, unitTypes);
					viscosityMPas = tempMPas.getValue();
					break;

				case PRESSURE:
					operatingPressure = PhysicalAttributeFactory.copyAttribute(attribute);
					break;

				case TEMPERATURE:
					operatingTemperature = PhysicalAttributeFactory.copyAttribute(attribute);
					break;

				default:
					break;
			}
		}

		PhysicalAttribute normDensity = null;
		if (flowDefinition != null && flowDefinition.getNormDensity() != null) {
			normDensity = flowDefinition.getNormDensity().getPhysicalAttribute();
		}
		checkOperatingLimits(sizingResult, operatingTemperature, operatingPressure, calculablePhysicalAttributes, unitTypes);
		FlowAttribute flow_min = (FlowAttribute) getResultValue("flow_min", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_min, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMinValue = flow_min.getValue();
		convertFlowUnit(flow_min, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute flow_max = (FlowAttribute) getResultValue("flow_max", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(flow_max, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double flowMaxValue = flow_max.getValue();
		convertFlowUnit(flow_max, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		FlowAttribute nominal_flow = (FlowAttribute) getResultValue("nominal_flow", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertFlowUnit(nominal_flow, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
		double nominalFlowValue = nominal_flow.getValue();
		convertFlowUnit(nominal_flow, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), unitTypes, normDensity);
		// One percent of the rated flow in kg/s, read after the kg/s value has been captured.
		double nominal_flow_increment = nominalFlowValue / 100D;
		SizingResultDetail nominalFlowDetail = new SizingResultDetail();
		sizingResult.getResultDetails().add(nominalFlowDetail);
		nominalFlowDetail.setType(SizingResultDetailType.NOMINAL_FLOW);
		nominalFlowDetail.setDetail((FlowAttribute) PhysicalAttributeFactory.copyAttribute(nominal_flow));
		Double baseError = (Double) getResultValue("base_error_liquid", calculablePhysicalAttributes, Double.class);
		Double nominalError = (Double) getResultValue("nominal_error", calculablePhysicalAttributes, Double.class);
		PhysicalAttribute pipe_diameter = (PhysicalAttribute) getResultValue("pipe_diameter", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(pipe_diameter, UnitType.LENGTH_M, unitTypes);
		double pipeDiameter = pipe_diameter.getValue();

		// Geometry is taken in millimetres, matching the tube diameter that computeOptigasPoint
		// derives as minValue·1000. The length-to-diameter ratios there are then unit-free.
		PhysicalAttribute ioPipeDiameter = (PhysicalAttribute) getResultValue("io_pipe_diameter", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(ioPipeDiameter, UnitType.LENGTH_MM, unitTypes);
		double ioPipeDiameterValue = ioPipeDiameter.getValue();

		PhysicalAttribute ioPipeLength = (PhysicalAttribute) getResultValue("io_pipe_length", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(ioPipeLength, UnitType.LENGTH_MM, unitTypes);
		double ioPipeLengthValue = ioPipeLength.getValue();

		PhysicalAttribute bendDiameter = (PhysicalAttribute) getResultValue("internal_bend_diameter", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(bendDiameter, UnitType.LENGTH_MM, unitTypes);
		double bendDiameterValue = bendDiameter.getValue();

		PhysicalAttribute inletStraightPipe = (PhysicalAttribute) getResultValue("inlet_straight_pipe", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(inletStraightPipe, UnitType.LENGTH_MM, unitTypes);
		double inletStraightPipeValue = inletStraightPipe.getValue();

		PhysicalAttribute inletSpacing = (PhysicalAttribute) getResultValue("inlet_spacing", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(inletSpacing, UnitType.LENGTH_MM, unitTypes);
		double inletSpacingValue = inletSpacing.getValue();

		PhysicalAttribute bend1Radius = (PhysicalAttribute) getResultValue("bend_1_radius", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(bend1Radius, UnitType.LENGTH_MM, unitTypes);
		double bend1RadiusValue = bend1Radius.getValue();

		// bend_1_angle is a plain number in degrees, which computeOptigasPoint converts to radians
		// with 3.14159/180.
		Double bend1Angle = (Double) getResultValue("bend_1_angle", calculablePhysicalAttributes, Double.class);
		PhysicalAttribute verticalDistance = (PhysicalAttribute) getResultValue("vertical_distance", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(verticalDistance, UnitType.LENGTH_MM, unitTypes);
		double verticalDistanceValue = verticalDistance.getValue();

		Double reductionLossCoeff = (Double) getResultValue("reduction_loss_coefficient", calculablePhysicalAttributes, Double.class);
		Double expansionLoss = (Double) getResultValue("expansion_loss_coefficient", calculablePhysicalAttributes, Double.class);
		Double firstBendLoss = (Double) getResultValue("first_bend_loss_coefficient", calculablePhysicalAttributes, Double.class);
		Double mainBendLoss = (Double) getResultValue("main_bend_loss_coefficient", calculablePhysicalAttributes, Double.class);
		FatUnit nominalFlowUnit = resources.toFatUnit(flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit());
		LanguageResource flowLabel;
		if (((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType() == FlowType.norm_volume && flowDefinition.getNormCondition() != null) {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate", "chart.flowNorm" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("] (").append(flowDefinition.getNormCondition().getName()).append(")").toString());
		} else {
			flowLabel = environment.getResources(Arrays.asList(new String[] { "chart.flowRate" }), new StringBuilder().append("${0} [").append(nominalFlowUnit.getName()).append("]").toString());
		}
		Unit velocityUnit = resources.getUnit(UnitType.VELOCITY_M_S);
		FatUnit velocityUnitSpaced = resources.toFatUnit(velocityUnit);
		LanguageResource velocityLine = environment.getResource("chart.velocity");
		LanguageResource velocityMessage = environment.getResources(Arrays.asList(new String[] { "chart.velocity" }), new StringBuilder().append("${0} [").append(velocityUnitSpaced.getName()).append("]").toString());
		LanguageResource accuracyLine = environment.getResource("chart.accuracy");
		LanguageResource accuracyMessage = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0} [%]");
		LanguageResource accuracyMinusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}- [%]");
		LanguageResource accuracyPlusLine = environment.getResources(Arrays.asList(new String[] { "chart.accuracy" }), "${0}+ [%]");
		Unit pressureUnit = operatingPressure.getUnit();
		FatUnit pressureUnitSpaced = resources.toFatUnit(pressureUnit);
		LanguageResource pressureLine = environment.getResource("chart.pressureDrop");
		LanguageResource pressureMessage = environment.getResources(Arrays.asList(new String[] { "chart.pressureDrop" }), new StringBuilder().append("${0} [").append(pressureUnitSpaced.getName()).append("]").toString());
		ChartData velocityChart = new ChartData();
		ChartData.Color errorColor = ChartColors.fromChartColor(ChartColors.blue);
		ChartData.Line velocityLinePoints = new ChartData.Line(velocityMessage, errorColor);
		velocityChart.addLine(velocityLinePoints);
		velocityChart.setChartTitle(velocityLine);
		velocityChart.setDomainLabel(flowLabel);
		velocityChart.setRangeLabel(velocityMessage);
		velocityChart.setYValueType(PhysicalAttributeType.VELOCITY);
		sizingResult.getResultData().add(new AnchorPair(velocityLine, velocityChart));
		ChartData accuracyChart = new ChartData();
		ChartData.Line accuracyLinePoints = new ChartData.Line(accuracyPlusLine, errorColor);
		ChartData.Line accuracyMinusLinePoints = new ChartData.Line(accuracyMinusLine, errorColor);
		accuracyChart.addLine(accuracyLinePoints);
		accuracyChart.addLine(accuracyMinusLinePoints);
		accuracyChart.setChartTitle(accuracyLine);
		accuracyChart.setDomainLabel(flowLabel);
		accuracyChart.setRangeLabel(accuracyMessage);
		// The accuracy axis is fixed at ±2.5 for this model.
		accuracyChart.setRangeLimits(new Range(Double.valueOf(-2.5D), Double.valueOf(2.5D)));
		sizingResult.getResultData().add(new AnchorPair(accuracyLine, accuracyChart));
		ChartData pressureChart = new ChartData();
		ChartData.Line pressureLinePoints = new ChartData.Line(pressureMessage, errorColor);
		pressureChart.addLine(pressureLinePoints);
		pressureChart.setChartTitle(pressureLine);
		pressureChart.setDomainLabel(flowLabel);
		pressureChart.setRangeLabel(pressureMessage);
		pressureChart.setYValueType(PhysicalAttributeType.PRESSURE);
		sizingResult.getResultData().add(new AnchorPair(pressureLine, pressureChart));
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow_min);
		List flows = new ArrayList();
		if (flowDefinition.getFlowRange().getMin() != null) {
			flows.add(flowDefinition.getFlowRange().getMin());
		}
		flows.add(Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()));
		if (flowDefinition.getFlowRange().getMax() != null) {
			flows.add(flowDefinition.getFlowRange().getMax());
		}
		boolean nominalFlowDetailSet = false;
		boolean withinLimits = true;
		FlowRecord lastRecord = null;
		List<ChartLegendEntry> markers = new ArrayList<ChartLegendEntry>();
		boolean markerAdded = false;
		List flowSamples = generateFlowSteps(flow_min.getValue(), flow_max.getValue(), (FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute(), null);
		List newFlowSamples = buildFlowSamples(flowSamples, flowDefinition.getNominalFlow().getPhysicalAttribute().getValue(), flowDefinition.getFlowRange());
		// OptigasData names most fields after their contents. minValue is the tube diameter in
		// metres, maxValue the density, and stepValue the viscosity in Pa·s.
		OptigasData sizingRecord = new OptigasData();
		sizingRecord.label = optigasName;
		sizingRecord.attribute = normDensity;
		sizingRecord.unitType = pressureUnit.getType();
		sizingRecord.items = unitTypes;
		sizingRecord.chartLine1 = velocityLinePoints;
		sizingRecord.chartLine2 = accuracyLinePoints;
		sizingRecord.chartLine3 = accuracyMinusLinePoints;
		sizingRecord.chartLine4 = pressureLinePoints;
		fluidModel.getFluid().getAggregateType();
		sizingRecord.baseError = baseError;
		sizingRecord.nominalError = nominalError;
		sizingRecord.nominalFlowPercent = nominal_flow_increment;
		sizingRecord.minValue = pipeDiameter;
		sizingRecord.maxValue = density;
		sizingRecord.stepValue = viscosity;
		sizingRecord.viscosityMPas = viscosityMPas;
		sizingRecord.ioPipeDiameter = ioPipeDiameterValue;
		sizingRecord.ioPipeLength = ioPipeLengthValue;
		sizingRecord.bendDiameter = bendDiameterValue;
		sizingRecord.inletStraightPipe = inletStraightPipeValue;
		sizingRecord.inletSpacing = inletSpacingValue;
		sizingRecord.bend1Radius = bend1RadiusValue;
		sizingRecord.bend1Angle = bend1Angle;
		sizingRecord.verticalDistance = verticalDistanceValue;
		sizingRecord.reductionLossCoefficient = reductionLossCoeff;
		sizingRecord.expansionLossCoefficient = expansionLoss;
		sizingRecord.firstBendLossCoefficient = firstBendLoss;
		sizingRecord.mainBendLossCoefficient = mainBendLoss;
		sizingResult.setUserData(sizingRecord);
		for (int i = 0; i < flowSamples.size(); i++) {
			Double flow = (Double) flowSamples.get(i);
			flowAttribute.setValue(flow.doubleValue());
			FlowAttribute massFlowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flowAttribute);
			convertFlowUnit(massFlowAttribute, UnitType.MASS_KG_S, FlowType.mass, unitTypes, normDensity);
			double massFlow = massFlowAttribute.getValue();
			// Limit test and detail capture follow sizeStraightTube. computeOptigasPoint sets no
			// lock, so withinLimits stays true.
			if (withinLimits && !(massFlow > flowMaxValue) && !(massFlow < flowMinValue)) {
				FlowRecord neededRecord = computeOptigasPoint(flowAttribute, sizingRecord);
				boolean haved = newFlowSamples.contains(flow);
				if (!haved && withinLimits && neededRecord.flowLocked && !markerAdded) {
					markerAdded = true;
					withinLimits = false;
					ChartLegendEntry tempMarker = new ChartLegendEntry();
					markers.add(tempMarker);
					tempMarker.visible = false;
					tempMarker.chartValue = neededRecord.flowMinimum;
					tempMarker.languageResource = environment.getResource("resultMarker.maxVelocity");
					tempMarker.color = ChartColors.fromChartColor(ChartColors.orange);
					sortMarkers(markers);
					if (tempMarker.chartValue <= flowMinValue) {
						SizingStatus status = new SizingStatus();
						status.setId("velocity_too_high_by_mach_no");
						status.setSeverity(MessageSeverity.error);
						status.setMessage(messages.getString(new StringBuilder().append("sizingStatus.").append(status.getId()).toString()));
						sizingResult.getSizingStatuses().add(status);
						sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
						return true;
					}
					tempMarker.selected = true;
					velocityChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					accuracyChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
					pressureChart.addMarker(new ChartData.Marker(tempMarker.languageResource, tempMarker.color, flowAttribute.getValue()));
				}
				if (withinLimits) {
					lastRecord = neededRecord;
				}
				velocityLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowMaximum));
				accuracyLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), neededRecord.flowScale));
				accuracyMinusLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), -neededRecord.flowScale));
				PhysicalAttribute pressureMinValue = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), neededRecord.flowOffset);
				convertAttributeUnit(pressureMinValue, pressureUnit.getType(), unitTypes);
				pressureLinePoints.addPoint(new ChartData.Point(flowAttribute.getValue(), pressureMinValue.getValue()));
				if (withinLimits && !nominalFlowDetailSet && flow.doubleValue() == flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()) {
					SizingResultDetail accuracyDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(accuracyDetail);
					accuracyDetail.setType(SizingResultDetailType.ACCURACY);
					accuracyDetail.setDetail(Double.valueOf(neededRecord.flowScale));
					SizingResultDetail pressureDropDetail = new SizingResultDetail();
					sizingResult.getResultDetails().add(pressureDropDetail);
					pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
					pressureDropDetail.setDetail(pressureMinValue);
					if (neededRecord.flowDefault != null) {
						SizingResultDetail machDetail = new SizingResultDetail();
						sizingResult.getResultDetails().add(machDetail);
						machDetail.setType(SizingResultDetailType.UNSPECIFIED);
						machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
						machDetail.setDetail(neededRecord.flowDefault);
					}
					nominalFlowDetailSet = true;
				}
			}
		}
		// The fallback details come from the last sampled point within the meter limits.
		if (!nominalFlowDetailSet) {
			if (lastRecord != null) {
				SizingResultDetail accuracyDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(accuracyDetail);
				accuracyDetail.setType(SizingResultDetailType.ACCURACY);
				accuracyDetail.setDetail(Double.valueOf(lastRecord.flowScale));
			}
			if (lastRecord != null) {
				PhysicalAttribute pressureMinValue = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), lastRecord.flowOffset);
				convertAttributeUnit(pressureMinValue, pressureUnit.getType(), unitTypes);
				SizingResultDetail pressureDropDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(pressureDropDetail);
				pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
				pressureDropDetail.setDetail(pressureMinValue);
			}
			if (lastRecord != null && lastRecord.flowDefault != null) {
				SizingResultDetail machDetail = new SizingResultDetail();
				sizingResult.getResultDetails().add(machDetail);
				machDetail.setType(SizingResultDetailType.UNSPECIFIED);
				machDetail.setLabel(environment.getResource("sizingResultDetail.label.machNo"));
				machDetail.setDetail(lastRecord.flowDefault);
			}
		}
		// The flow range and the score raise follow sizeStraightTube.
		if (lastRecord != null) {
			SizingResultDetail flowRangeDetail = new SizingResultDetail();
			sizingResult.getResultDetails().add(flowRangeDetail);
			flowRangeDetail.setType(SizingResultDetailType.FLOW_RANGE);
			flowRangeDetail.setDetail(new Range(flow_min, lastRecord.flowAttribute));
			if (((CoreUtils.isAboveFifty(sizingResult.getRecommendationScore())) || (CoreUtils.isAtLeastHundred(sizingResult.getRecommendationScore()))) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= flow_min.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= lastRecord.flowAttribute.getValue()) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() >= nominal_flow.getValue() / 10.0D) && (flowDefinition.getNominalFlow().getPhysicalAttribute().getValue() <= nominal_flow.getValue() / 2.0D)) {
				sizingResult.setRecommendationScore(CoreUtils.upperBoundAdjust(sizingResult.getRecommendationScore()));
			}
		}
		addResultValues(sizingResult, flowDefinition, null);
		return true;
	}

	/**
	 * Computes one point for the piping-model variant. Accuracy is base + rated·nominalError/ṁ,
	 * and velocity is 2ṁ/(π·d²·ρ). The pressure drop is a sum of component losses, each a loss
	 * factor times the dynamic pressure of its PipeFlowResult. The full volume flow passes through
	 * the inlet/outlet pipe, and half of it through the bend and through each tube.
	 */
	private FlowRecord computeOptigasPoint(FlowAttribute flow, OptigasData optigasRecord) {
		FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		convertFlowUnit(flowAttribute, UnitType.MASS_KG_S, FlowType.mass, optigasRecord.items, optigasRecord.attribute);
		double flowMinimum = flowAttribute.getValue();
		FlowRecord optigasCheck = new FlowRecord();
		optigasCheck.flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flow);
		optigasCheck.flowMinimum = flowMinimum;
		optigasCheck.flowScale = (optigasCheck.flowMinimum / 100D * optigasRecord.baseError + optigasRecord.nominalFlowPercent * optigasRecord.nominalError) / optigasCheck.flowMinimum * 100D;
		optigasCheck.flowMaximum = 2D * optigasCheck.flowMinimum / (3.141592653589793D * optigasRecord.minValue * optigasRecord.minValue * optigasRecord.maxValue);
		optigasCheck.flowStep = optigasRecord.maxValue * optigasCheck.flowMaximum * optigasRecord.minValue / optigasRecord.stepValue;
		// Tube diameter in millimetres, the same unit as the geometry parameters.
		double tubeDiameter = optigasRecord.minValue * 1000D;
		// Volume flow in m³/s, from mass flow and density.
		double volumeFlow = flowMinimum / optigasRecord.maxValue;
		PipeFlowResult ioPipe = new PipeFlowResult(optigasRecord.ioPipeDiameter, volumeFlow, optigasRecord.maxValue, optigasRecord.viscosityMPas);
		PipeFlowResult bend = new PipeFlowResult(optigasRecord.bendDiameter, volumeFlow / 2D, optigasRecord.maxValue, optigasRecord.viscosityMPas);
		PipeFlowResult tube = new PipeFlowResult(tubeDiameter, volumeFlow / 2D, optigasRecord.maxValue, optigasRecord.viscosityMPas);
		// inlet and outlet pipe friction loss
		double ioPipeFriction = 0.25D / Math.pow(Math.log10(0.015D / (3.7D * optigasRecord.ioPipeDiameter) + 5.74D / Math.pow(ioPipe.reynoldsNumber, 0.9D)), 2D) * (optigasRecord.ioPipeLength / optigasRecord.ioPipeDiameter);
		double ioPipeLoss = ioPipeFriction * ioPipe.dynamicPressure;
		// The bend inlet and outlet use fixed factors of 0.1 and 0.3 on the bend's dynamic
		// pressure.
		double bendInletLoss = 0.1D * bend.dynamicPressure;
		double bendOutletLoss = 0.3D * bend.dynamicPressure;
		// bend loss corrected by the ratio of rough to smooth friction factor and the Reynolds number
		double smoothBendFriction = 0.25D / Math.pow(Math.log10(0.0D / (3.7D * optigasRecord.bendDiameter) + 5.74D / Math.pow(bend.reynoldsNumber, 0.9D)), 2D);
		double roughBendFriction = 0.25D / Math.pow(Math.log10(0.015D / (3.7D * optigasRecord.bendDiameter) + 5.74D / Math.pow(bend.reynoldsNumber, 0.9D)), 2D);
		double bendFrictionRatio = roughBendFriction / smoothBendFriction;
		double bendReynoldsFactor;
		// Reynolds factor: below 200000 it is −0.923·log10(Re) + 5.892, for example 1.277 at Re
		// 100000. It is about 0.999 at 200000, where the constant 1 takes over.
		if (bend.reynoldsNumber < 200000D) {
			bendReynoldsFactor = -0.923D * Math.log10(bend.reynoldsNumber) + 5.892D;
		} else {
			bendReynoldsFactor = 1D;
		}
		double bendLoss = bend.dynamicPressure * (bendFrictionRatio * 0.24180000000000001D * bendReynoldsFactor * 2D * 0.78D);
		// The reduction and expansion losses use the coefficients read from the meter parameters,
		// applied to the tube's dynamic pressure.
		double reductionLoss = optigasRecord.reductionLossCoefficient * tube.dynamicPressure;
		double expansionLoss = optigasRecord.expansionLossCoefficient * tube.dynamicPressure;
		// The tube friction factor uses the tube diameter in millimetres and scales both the
		// straight inlet and the inclined section by their length-to-diameter ratios.
		double tubeFriction = 0.25D / Math.pow(Math.log10(0.001D / (tubeDiameter * 3.7D) + 5.74D / Math.pow(tube.reynoldsNumber, 0.9D)), 2D);
		double inletStraightFriction = tubeFriction * (optigasRecord.inletStraightPipe / tubeDiameter);
		double inletStraightLoss = inletStraightFriction * tube.dynamicPressure;
		// Inclined length is the vertical distance, less the straight inlet and the rise over the
		// bend offset, projected with the cosine of the bend angle. Example: distance 500,
		// straight inlet 100, spacing 100, radius 50 and angle 45° give offset 100, length 500 −
		// 100 − 100 = 300, and projection ≈ 212 mm.
		double bendOffset = optigasRecord.inletSpacing / 2D + optigasRecord.bend1Radius;
		double inclinedLength = optigasRecord.verticalDistance - optigasRecord.inletStraightPipe - bendOffset * Math.tan(optigasRecord.bend1Angle * 3.14159D / 180D);
		double inclinedProjection = inclinedLength * Math.cos(optigasRecord.bend1Angle * 3.14159D / 180D);
		double inclinedFriction = tubeFriction * (inclinedProjection / tubeDiameter);
		double inclinedLoss = inclinedFriction * tube.dynamicPressure;
		// The same rough-to-smooth friction ratio and Reynolds factor as for the bend, now
		// computed for the tube.
		double smoothTubeFriction = 0.25D / Math.pow(Math.log10(0.0D / (tubeDiameter * 3.7D) + 5.74D / Math.pow(tube.reynoldsNumber, 0.9D)), 2D);
		double roughTubeFriction = 0.25D / Math.pow(Math.log10(0.001D / (tubeDiameter * 3.7D) + 5.74D / Math.pow(tube.reynoldsNumber, 0.9D)), 2D);
		double tubeFrictionRatio = roughTubeFriction / smoothTubeFriction;
		double tubeReynoldsFactor;
		if (tube.reynoldsNumber < 200000D) {
			tubeReynoldsFactor = -0.923D * Math.log10(tube.reynoldsNumber) + 5.892D;
		} else {
			tubeReynoldsFactor = 1D;
		}
		double tubeBendCoefficient = (2D * optigasRecord.firstBendLossCoefficient + optigasRecord.mainBendLossCoefficient) * tubeFrictionRatio * tubeReynoldsFactor;
		// Terms doubled here count twice in the total. Dividing by 100000 gives bar, the unit the
		// callers assume for flowOffset.
		optigasCheck.flowOffset = (ioPipeLoss * 2D + bendInletLoss + bendOutletLoss + bendLoss * 2D + reductionLoss + expansionLoss + inletStraightLoss * 2D + inclinedLoss * 2D + tube.dynamicPressure * tubeBendCoefficient) / 100000D;
		return optigasCheck;
	}

	/**
	 * Fills the record with the tube count and diameter and with the coefficients that
	 * computePressureLoss reads: offsetValue, scaleValue and rangeStart for the turbulent branch,
	 * rangeEnd and baseValue for the laminar one. Diameter and length are taken in millimetres,
	 * and the diameter again in metres for minValue. It must run before any point whose pressure
	 * drop uses computePressureLoss.
	 */
	private void computeTubeParameters(CalcRecord calcRecord, List calculablePhysicalAttributes) {
		calcRecord.limitValue = (Double) getResultValue("number_of_tubes", calculablePhysicalAttributes, Double.class);
		PhysicalAttribute pipeDiameter = (PhysicalAttribute) getResultValue("pipe_diameter", calculablePhysicalAttributes, PhysicalAttribute.class);
		// The same attribute is converted in place twice, so its millimetre value must be read
		// before the conversion to metres.
		convertAttributeUnit(pipeDiameter, UnitType.LENGTH_MM, calcRecord.items);
		double diameterMm = pipeDiameter.getValue();
		convertAttributeUnit(pipeDiameter, UnitType.LENGTH_M, calcRecord.items);
		calcRecord.minValue = pipeDiameter.getValue();
		PhysicalAttribute pipeLength = (PhysicalAttribute) getResultValue("pipe_length", calculablePhysicalAttributes, PhysicalAttribute.class);
		convertAttributeUnit(pipeLength, UnitType.LENGTH_MM, calcRecord.items);
		double lengthMm = pipeLength.getValue();
		Double testCorrectionFactor = (Double) getResultValue("test_correction_factor", calculablePhysicalAttributes, Double.class);
		PhysicalAttribute waterFlowRate = (PhysicalAttribute) getResultValue("water_flow_rate_1_bar", calculablePhysicalAttributes, PhysicalAttribute.class);
		// water_flow_rate_1_bar must be a flow attribute for this cast. It is turned into kg/s and
		// scaled by test_correction_factor before it enters the length formula.
		convertFlowUnit((FlowAttribute) waterFlowRate, UnitType.MASS_KG_S, FlowType.mass, calcRecord.items, calcRecord.attribute);
		double correctedWaterFlow = testCorrectionFactor * waterFlowRate.getValue();
		// equivalent additional length derived from the water flow rate at 1 bar pressure drop
		double additionalLength = 493583.4155972359D * Math.pow(calcRecord.limitValue, 2D) * Math.pow(diameterMm * 0.001D, 5D) * Math.pow(Math.log10(0.00067575D / diameterMm + 4.618D * Math.pow(calcRecord.limitValue * diameterMm * 0.001D, 0.9D) * Math.pow(0.001D / correctedWaterFlow, 0.9D)), 2D) * 998D / Math.pow(correctedWaterFlow, 2D) * 1000D - lengthMm;
		// With additionalLength included, offsetValue scales the turbulent loss to the total
		// effective length of the tubes.
		calcRecord.offsetValue = 0.2026D * (lengthMm + additionalLength) * 0.001D / (Math.pow(calcRecord.limitValue, 2D) * Math.pow(diameterMm * 0.001D, 5D));
		calcRecord.scaleValue = 0.00067575D / diameterMm;
		calcRecord.rangeStart = 4.618D * Math.pow(calcRecord.limitValue * diameterMm * 0.001D, 0.9D);
		calcRecord.rangeEnd = lengthMm * 40.74D * 0.001D / (calcRecord.limitValue * Math.pow(diameterMm * 0.001D, 4D));
		calcRecord.baseValue = (0.25D / Math.pow(Math.log10(0.0025D / (diameterMm * 3.7D) + 5.74D / Math.pow(2000D, 0.9D)), 2D) * (lengthMm + additionalLength) / diameterMm - lengthMm * 0.032D / diameterMm) * 8D / (Math.pow(calcRecord.limitValue, 2D) * Math.pow(3.141592653589793D, 2D) * Math.pow(diameterMm * 0.001D, 4D));
	}

	/**
	 * Registers the user's nominal flow, the range ends when set, and an optional extra flow rate
	 * as important values. checkSizing looks these up when deciding whether an existing point may
	 * be recorded.
	 */
	private static void addResultValues(SizingResult sizingResult, FlowDefinition flowDefinition, PhysicalAttribute flowRate) {
		sizingResult.addImportantValue(Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()));
		if (flowDefinition.getFlowRange() != null) {
			if (flowDefinition.getFlowRange().getMin() != null) {
				sizingResult.addImportantValue((Double) flowDefinition.getFlowRange().getMin());
			}
			if (flowDefinition.getFlowRange().getMax() != null) {
				sizingResult.addImportantValue((Double) flowDefinition.getFlowRange().getMax());
			}
		}
		if (flowRate != null)
			sizingResult.addImportantValue(Double.valueOf(flowRate.getValue()));
	}

	/**
	 * Returns the speed of sound in m/s for an ideal gas, from the specific-heat ratio, the
	 * temperature in kelvin and the molecular weight. It returns null when any of the three is
	 * missing. A molecular weight at or below zero throws StatusException carrying a
	 * CalculationOutOfRange with an allowed minimum of 1.0. Example: ratio 1.4, 293.15 K and 28.96
	 * give sqrt(1.4·293.15·8314.4621/28.96) ≈ 343 m/s.
	 */
	@SneakyThrows
	private Double computeSpeedOfSound(FluidModel fluidModel, List unitTypes) {
		CalculablePhysicalAttribute calculablePhysicalAttribute;
		Double temperatue;
		Double molWeight;
		Double ratioOfSpecificHeats;
		temperatue = null;
		molWeight = null;
		ratioOfSpecificHeats = null;
		for (Iterator iterator = fluidModel.getAttributes().iterator(); iterator.hasNext();) {
			calculablePhysicalAttribute = (CalculablePhysicalAttribute) iterator.next();
			PhysicalAttribute attribute = calculablePhysicalAttribute.getPhysicalAttribute();
			switch (attribute.getType()) {

				// Temperature is converted to kelvin because the formula needs an absolute
				// temperature.
				case TEMPERATURE:
					PhysicalAttribute temp = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.TEMPERATURE, resources.getUnit(UnitType.TEMP_KELVIN), attribute.getValue());
					resources.combineAttributes(attribute, temp, unitTypes);
					temperatue = temp.getValue();
					break;

				case RATIO_OF_SPECIFIC_HEATS:
					ratioOfSpecificHeats = Double.valueOf(attribute.getValue());
					break;

				case MOL_WEIGHT:
					molWeight = Double.valueOf(attribute.getValue());
					if (molWeight.doubleValue() <= 0.0D) {
						Range range = new Range();
						PhysicalAttribute attr = PhysicalAttributeFactory.copyAttribute(attribute);
						attr.setValue(1.0D);
						range.setMin(attr);
						CalculationOutOfRange calculationOutOfRange = new CalculationOutOfRange(PhysicalAttributeType.SPEED_OF_SOUND, fluidModel.getFluid());
						calculationOutOfRange.addOutOfRangeAttribute(attribute, range);
						throw new StatusException(calculationOutOfRange);
					}
					break;

				default:
					break;
			}
		}

		if (ratioOfSpecificHeats != null && temperatue != null && molWeight != null) {
			// V = Sqrt(K * T * (R0/mw))
			double speedOfSound = Math.sqrt(ratioOfSpecificHeats.doubleValue() * temperatue.doubleValue() * (8314.4621D / molWeight.doubleValue()));
			return Double.valueOf(speedOfSound);
		} else {
			return null;
		}
	}

	/**
	 * The name and the description both come from the mass_principle bundle in this class's
	 * package, under principle.name and principle.description.
	 */
	@Override
	public final LanguageResource getLanguageResource() {
		return loadLanguageResource(getClass().getPackage().getName() + ".mass_principle", "principle.name");
	}

	@Override
	public final LanguageResource getDefaultLanguageResource() {
		return loadLanguageResource(getClass().getPackage().getName() + ".mass_principle", "principle.description");
	}

	/**
	 * Returns a slash-separated resource path: the package name with its dots turned into slashes,
	 * followed by the file named under principle.image in the same bundle.
	 */
	@Override
	public final String getDisplayName() {
		String p = ResourceBundle.getBundle(getClass().getPackage().getName() + ".mass_principle").getString("principle.image");
		String s = getClass().getPackage().getName().replace('.', '/');
		return "/" + s + '/' + p;
	}

	/**
	 * Temperature is checked against temperature_min and temperature_max, and pressure only
	 * against pressure_max. Both checks are evaluated before their results are combined, so the
	 * pressure check runs even when the temperature is out of range.
	 */
	private boolean checkOperatingLimits(SizingResult sizingResult, PhysicalAttribute operatingTemperature, PhysicalAttribute operatingPressure, List calculablePhysicalAttributes, List unitTypes) {
		boolean temperatureInRange = checkLimits(sizingResult, operatingTemperature, (PhysicalAttribute) getResultValue("temperature_min", calculablePhysicalAttributes, PhysicalAttribute.class), (PhysicalAttribute) getResultValue("temperature_max", calculablePhysicalAttributes, PhysicalAttribute.class), unitTypes);
		boolean pressureInRange = checkLimits(sizingResult, operatingPressure, null, (PhysicalAttribute) getResultValue("pressure_max", calculablePhysicalAttributes, PhysicalAttribute.class), unitTypes);
		return pressureInRange && temperatureInRange;

	}

	/**
	 * A new AlwaysEnabledPolicy bound to this meter is returned on each call.
	 */
	@Override
	public final RadioButtons getDisplaySettings() {
		return new AlwaysEnabledPolicy(this);
	}

	/**
	 * After the inherited handling, only gas sizings are post-processed. Results accepted by
	 * isAboveFifty are collected when their flow range contains the user's nominal flow and their
	 * application turndown is at least 4. Up to two reference turndowns are kept, and each
	 * collected result within one percent of a reference has its score raised. Example: turndowns
	 * 10, 10.05 and 20 leave references 20 and 10.05, and all three results are raised; a fourth
	 * at 40 finds no free slot and is not raised.
	 */
	@Override
	protected final void onResultsSized(List sizingResults, FluidModel stagedFluidModel, FluidModel fluidModel, FluidModel verifyFluidModel, FlowDefinition flowDefinition, Map resultValues) {
		super.onResultsSized(sizingResults, stagedFluidModel, fluidModel, verifyFluidModel, flowDefinition, resultValues);
		if (fluidModel.getFluid().getAggregateType() != AggregateType.GASEOUS) {
			return;
		}
		List<SizingResult> dimensionedResults = new ArrayList<SizingResult>();
		List<Double> dimensionedValues = new ArrayList<Double>();
		for (Iterator iterator = sizingResults.iterator(); iterator.hasNext();) {

			SizingResult sizingResult = (SizingResult) iterator.next();
			if (!CoreUtils.isAboveFifty(sizingResult.getRecommendationScore()))
				continue;
			SizingResultDetail flowRange = sizingResult.findResultDetailByType(SizingResultDetailType.FLOW_RANGE);
			Double nominalFlow = flowDefinition.getNominalFlow().getPhysicalAttribute().getValue();
			SizingResultDetail detail;
			Double applicationTurndown;
			// Only sizeOptimass adds an application-turndown detail, so only its results can pass
			// this filter.
			if (flowRange == null || ((Range) flowRange.getDetail()).getMin() == null || ((Range) flowRange.getDetail()).getMax() == null
					|| ((PhysicalAttribute) ((Range) flowRange.getDetail()).getMin()).getValue() > nominalFlow
					|| ((PhysicalAttribute) ((Range) flowRange.getDetail()).getMax()).getValue() < nominalFlow
					|| (detail = sizingResult.findResultDetailByType(SizingResultDetailType.APPLICATION_TURNDOWN)) == null
					|| (applicationTurndown = (Double) detail.getDetail()) == null || applicationTurndown < 4D) {
				continue;
			}
			dimensionedResults.add(sizingResult);
			// A stored reference is replaced by the new turndown when the two differ by less than
			// 1 % of the stored value. The last matching index wins.
			int foundIndex = -1;
			for (int i = 0; i < dimensionedValues.size(); i++) {
				Double dimensioned = dimensionedValues.get(i);
				if (Math.abs(dimensioned - applicationTurndown) < dimensioned / 100D) {
					foundIndex = i;
				}
			}

			// A new value is inserted at the front only while fewer than two references exist. A
			// third distinct value is not kept.
			if (foundIndex >= 0) {
				dimensionedValues.set(foundIndex, applicationTurndown);
			} else if (dimensionedValues.size() < 2) {
				if (dimensionedValues.isEmpty()) {
					dimensionedValues.add(0, applicationTurndown);
				} else {
					double difference = Math.abs(dimensionedValues.get(0).doubleValue() - applicationTurndown.doubleValue());
					double accuracy = dimensionedValues.get(0) / 100D;
					if (difference >= accuracy) {
						dimensionedValues.add(0, applicationTurndown);
					}
				}
			}
		}

		// Each collected result gets at most one raise, at the first reference within one percent
		// of its turndown.
		for (Iterator resultIterator = dimensionedResults.iterator(); resultIterator.hasNext();) {

			SizingResult result = (SizingResult) resultIterator.next();
			Double turndown = (Double) result.findResultDetailByType(SizingResultDetailType.APPLICATION_TURNDOWN).getDetail();
			for (int i = 0; i < dimensionedValues.size(); i++) {
				double dimensioned = Math.abs(turndown.doubleValue() - dimensionedValues.get(i).doubleValue());
				double limit = dimensionedValues.get(i) / 100D;
				if (dimensioned < limit) {
					result.setRecommendationScore(CoreUtils.upperBoundAdjust(result.getRecommendationScore()));
					break;
				}
			}

		}

	}

	@Override
	public final FluidType getFluidType() {
		return FluidType.WATER;
	}

	@Override
	public final boolean isCalibrated() {
		return true;
	}

	/**
	 * Adds a point at one extra flow to a sized result's charts. userData must be the record a
	 * size method stored, which happens only after that method has passed its early checks. A flow
	 * already on the velocity line, compared exactly, is not recomputed. In cached mode it is
	 * recorded and true is returned when it is not among the important values; otherwise a debug
	 * line is logged and false is returned.
	 */
	@Override
	@SneakyThrows
	public final boolean checkSizing(SizingResult sizingResult, FlowAttribute flowAttribute, boolean cached) {
		CalcRecord calcRecord = (CalcRecord) sizingResult.getUserData();
		boolean pointExists = false;
		for (Iterator iterator = calcRecord.chartLine1.getPoints().iterator(); iterator.hasNext();) {
			ChartData.Point point = (ChartData.Point) iterator.next();
			if (point.getX() == flowAttribute.getValue()) {
				pointExists = true;
				break;
			}
		}

		if (pointExists) {
			if (cached && (sizingResult.getImportantValues() == null || !sizingResult.getImportantValues().contains(flowAttribute.getValue()))) {
				sizingResult.recordValue(Double.valueOf(flowAttribute.getValue()));
				return true;
			}
			logger.debug(new StringBuilder("point at ").append(flowAttribute.getValue()).append(" ").append(flowAttribute.getUnit().getType()).append(" already exists").toString());
			return false;
		}

		FlowRecord flowRecord;
		// Dispatch uses the label stored by the size method, and the cast must match the record
		// type that method created; for example, sizeOptibatch also uses SizingRecord.
		if (calcRecord.label.equals(optimassName)) {
			flowRecord = computeOptimassPoint(flowAttribute, (SizingRecord) calcRecord);
		} else if (calcRecord.label.equals(straightTubeName)) {
			flowRecord = computeStraightTubePoint(flowAttribute, (LiquidStateRecord) calcRecord);
		} else if (calcRecord.label.equals(splitTubeName)) {
			flowRecord = computeSplitTubePoint(flowAttribute, (SplitTubeRecord) calcRecord);
		} else if (calcRecord.label.equals(lowFlowName)) {
			flowRecord = computeLowFlowPoint(flowAttribute, (LowFlowRecord) calcRecord);
		} else if (calcRecord.label.equals(optibatchName)) {
			flowRecord = computeOptibatchPoint(flowAttribute, (SizingRecord) calcRecord);
		} else if (calcRecord.label.equals(optigasName)) {
			flowRecord = computeOptigasPoint(flowAttribute, (OptigasData) calcRecord);
		} else {
			throw new StatusException(new UnhandledExceptionStatus(null, "sizing.unknownAlgorithm").addMessageParameter("combination", sizingResult.getMeterShortIdentifier()).addMessageParameter("measuringPrinciple", "Coriolis").addMessageParameter("algorithm", calcRecord.label));
		}

		// addChartPoint keeps all four lines aligned by inserting the new point at the same index
		// in each.
		addChartPoint(flowRecord, calcRecord);

		// In cached mode the new flow is recorded on the result after its point has been added.
		if (cached) {
			sizingResult.recordValue(Double.valueOf(flowAttribute.getValue()));
		}
		return true;
	}

	/**
	 * Inserts the point into all four lines at one index, found on the velocity line as the count
	 * of leading points whose flow is not above the new one, so equal flows go after existing
	 * ones. Example: flows [1, 2, 4] and new flow 3 give index 2. This relies on all four lines
	 * holding the same flows in the same order, which holds because the size methods add them
	 * together.
	 */
	private void addChartPoint(FlowRecord flowRecord, CalcRecord calcRecord) {
		int index = 0;
		for (Iterator iterator = calcRecord.chartLine1.getPoints().iterator(); iterator.hasNext();) {
			ChartData.Point point = (ChartData.Point) iterator.next();
			if (point.getX() > flowRecord.flowAttribute.getValue()) {
				break;
			}
			index++;
		}
		calcRecord.chartLine1.getPoints().add(index, new ChartData.Point(flowRecord.flowAttribute.getValue(), flowRecord.flowMaximum));
		if (calcRecord.chartLine2 != null) {
			calcRecord.chartLine2.getPoints().add(index, new ChartData.Point(flowRecord.flowAttribute.getValue(), flowRecord.flowScale));
		}
		if (calcRecord.chartLine3 != null) {
			calcRecord.chartLine3.getPoints().add(index, new ChartData.Point(flowRecord.flowAttribute.getValue(), -flowRecord.flowScale));
		}
		if (calcRecord.chartLine4 != null) {
			// The pressure drop is stored in bar and is converted to the unit type saved in the
			// record, so the new point matches the existing pressure-drop line.
			PhysicalAttribute pressureAttribute = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), flowRecord.flowOffset);
			convertAttributeUnit(pressureAttribute, calcRecord.unitType, calcRecord.items);
			calcRecord.chartLine4.getPoints().add(index, new ChartData.Point(flowRecord.flowAttribute.getValue(), pressureAttribute.getValue()));
		}
	}
}
