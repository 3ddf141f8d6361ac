/*
 * Sizes a thermal mass flow meter for one meter combination. calculateResult builds a SizingResult
 * scored 75 and hands it to computeSizing. computeSizing reads the fluid's temperature, pressure
 * and density, takes the pipe diameter, limits and accuracy figures from the meter results list,
 * and looks up a max-flow table for the fluid type. Temperature or pressure outside the meter's
 * limits, or a non-finite maximum flow, ends sizing early with a status and a lowered score.
 * Otherwise it adds a flow-range detail, velocity and ±accuracy charts over flow ticks, and the
 * accuracy at nominal flow. The remaining overrides supply fixed attribute lists, resource file
 * names, attribute ranges, texts and the settings widget.
 */
package com.garnelor.kross.density;

import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.model.lean.SizingStatus;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.fluid.PrecisionNumberFormat;
import com.garnelor.kross.sizing.AbstractMeter;
import com.garnelor.kross.sizing.GridTable;
import com.garnelor.kross.sizing.RangeBounds;
import com.garnelor.kross.sizing.SizingLevel;
import com.garnelor.kross.swt.widgets.RadioButtons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The meter implementation of Mass Thermal meters.
 * 
 */
public class ThermalMassSizing extends AbstractMeter {
	
	/**
	 * True when the JVM runs this class without assertions. The AssertionError checks below then
	 * fall through instead of throwing; with -ea they throw.
	 */
	private static boolean skipAssertions = !ThermalMassSizing.class.desiredAssertionStatus();

	@Override
	public final MeasuringPrincipleType getMeasuringPrinciple() {
		return MeasuringPrincipleType.THERMAL_MASS;
	}

	@Override
	public final String getDeviceName() {
		return "Thermal Mass";
	}

	@Override
	public final List getValuesFor(FluidModel fluidModel) {
		// These are the fluid attributes this principle asks for; computeSizing reads these three
		// types from the fluid model.
		List attributes = new ArrayList();
        attributes.add(PhysicalAttributeType.TEMPERATURE);
        attributes.add(PhysicalAttributeType.PRESSURE);
        attributes.add(PhysicalAttributeType.DENSITY);
        return attributes;
	}

	@Override
	public final FluidService getCalculationState() {
		return new FluidDensityCalculator();
	}

	@Override
	public final UnitConverter getUnitConverter() {
		return null;
	}

	@Override
	public final List getDependentAttributes() {
		List result = new ArrayList();
        result.add(PressureReferenceType.absolute);
        result.add(PressureReferenceType.gauge);
        return result;
	}

	@Override
	protected final List getMeterResources() {
		List resources = new ArrayList();
		// Drops the first character of the package path before appending the workbook name.
		resources.add(getPackagePath().substring(1) + "optitherm.xls");
		return resources;
	}

	@Override
	protected final SizingResult calculateResult(final FluidModel fluidModel, final boolean highAmbientTemperature, SizingLevel level,
			FlowDefinition flowDefinition, Meter meter,
			MeterCombination meterCombination, List meterResults,
			Map context) {
		SizingResult result = new SizingResult();
		// Every failed check in computeSizing lowers this starting score through
		// CoreUtils.lowerBoundAdjust.
		result.setRecommendationScore(75);
		result.setMeterCombination(meterCombination);
		
		result.setMeterShortIdentifier(meterCombination.formatMeter(meter));
		result.setMeterShortIdentifierResultList(meterCombination.formatMeterByKey(meter));
		// The three lists start empty so computeSizing can append statuses, chart data and details
		// without null checks.
		result.setSizingStatuses(new ArrayList());
		result.setResultData(new ArrayList());
		result.setResultDetails(new ArrayList());
		
		// The boolean result is ignored. Early exits are visible only through the statuses and
		// details left on result.
		computeSizing(fluidModel, flowDefinition, meter, meterResults, result);
		
		return result;
	}
	
	/**
	 * Returns true on every path. An early exit leaves result with only the nominal-size detail
	 * and one status.
	 */
	private boolean computeSizing(FluidModel fluidModel, FlowDefinition flowDefinition, Meter meter, List results, SizingResult result) {
		// add nominal size detail
		SizingResultDetail resultDetail = new SizingResultDetail();
		result.getResultDetails().add(resultDetail);
		resultDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
		// The combination stores the nominal size as a numeric feature value; the meter's feature
		// item supplies its display name.
		long nominalSize = result.getMeterCombination().getFeatureValue("nominal_size");
		resultDetail.setDetail(meter.findFeature("nominal_size").findItem(nominalSize).getName());

		{
			// collect temperature, pressure and density converted to the units of the data table
			Double t = null; 
			PhysicalAttribute temperature = null; 
			Double p = null; 
			PhysicalAttribute pressure = null; 
			Double density = null;
			final List itemNames = getItemNames(fluidModel);
			// Attribute types other than density, temperature and pressure fall through the switch
			// untouched.
			for (Iterator fluidModelIterator = fluidModel.getAttributes().iterator(); fluidModelIterator.hasNext();) {
				final CalculablePhysicalAttribute pa = (CalculablePhysicalAttribute) fluidModelIterator.next();
				final PhysicalAttribute pa_value = pa.getPhysicalAttribute();
				switch (pa_value.getType()) {
				case DENSITY:
                    // A kg/m³ attribute seeded with the raw value is passed with the source to
                    // combineAttributes. Its value afterwards becomes density, which the velocity
                    // formula divides by in kg/m³.
                    PhysicalAttribute tempDensity = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, resources.getUnit(com.garnelor.kross.core.types.UnitType.DENS_KG_M3), pa_value.getValue());
                    resources.combineAttributes(pa_value, tempDensity, itemNames);
                    density = tempDensity.getValue();
                    break;
				case TEMPERATURE:
					// The copy keeps the user's unit for the range check and status message, while
					// t holds the Celsius value for the table lookup.
					temperature = PhysicalAttributeFactory.copyAttribute(pa_value);
					PhysicalAttribute tempTemperature = PhysicalAttributeFactory.createAttributeWithUnit(
							PhysicalAttributeType.TEMPERATURE,
							resources.getUnit(com.garnelor.kross.core.types.UnitType.TEMP_CELSIUS),
							pa_value.getValue());
					resources.combineAttributes(pa_value, tempTemperature,
							itemNames);
					t = tempTemperature.getValue();
					break;
				case PRESSURE:
					// Same split as temperature: the copy keeps the user's unit, and p holds bar
					// for the interpolation table.
					pressure = PhysicalAttributeFactory.copyAttribute(pa_value);
					PhysicalAttribute tempPressure = PhysicalAttributeFactory
							.createAttributeWithUnit(
									PhysicalAttributeType.PRESSURE,
									resources
											.getUnit(com.garnelor.kross.core.types.UnitType.PRESS_BAR),
									pa_value.getValue());
					resources.combineAttributes(pa_value, tempPressure,
							itemNames);
					 p = tempPressure.getValue();
					break;
				}
			}
			
			PhysicalAttribute normDensity = null;
			// Norm density is optional and stays null without a flow definition. It is passed to
			// every convertFlowUnit call for norm-volume conversions.
			if (flowDefinition != null && flowDefinition.getNormDensity() != null) {
				normDensity = flowDefinition.getNormDensity().getPhysicalAttribute();
			}
									
			// retrieve diameter and area
			PhysicalAttribute diameter = (PhysicalAttribute) getResultValue("pipe_diameter", results, PhysicalAttribute.class);
			
			// convert to MM unit
			convertAttributeUnit(diameter, UnitType.LENGTH_MM, itemNames);
			// The diameter is converted in place, so the millimetre value must be read before the
			// second conversion to metres.
			final double diameterMM = diameter.getValue();
			
			// convert to M unit
			convertAttributeUnit(diameter, UnitType.LENGTH_M, itemNames);
			final double diameterM = diameter.getValue();
			
			// For 50 mm: 0.05 m, radius 0.025 m, cross section π × 0.025² ≈ 0.001963 m².
			final double pipeCrossSection = Math.PI * Math.pow(diameterM / 2d, 2.0);
			
			// fetch data table with flow rates dependent on pressure and temperature
			GridTable flowratesTable = getInterpolationTable("max_flow_"+fluidModel.getFluid().getFluidType());
			// The assertion applies only with -ea. Without it a missing table surfaces later at
			// the interpolate call.
			if (!skipAssertions && flowratesTable == null) {
				throw new AssertionError("no max flow data table for fluid "+fluidModel.getFluid().getFluidType());
			}
			
			// get accuracy data
			Range accuracyRateFlixedRange = (Range) getResultValue("fixed_accuracy_flow_range", results, Range.class);
			Double accuracyRateFlixed = (Double) getResultValue("fixed_accuracy", results, Double.class);
			Range accuracyRateDynamicRange = (Range) getResultValue("dynamic_accuracy_flow_range", results, Range.class);
			Double accuracyRateDynamic = (Double) getResultValue("dynamic_accuracy", results, Double.class);
			
			// check temperature & pressure limits (they are unit dependent, so convert the limits unit to the one of the actual value)
			Range temperatureRange = (Range) getResultValue("temperature_range", results, Range.class);
			// The limits are converted in place to the user's unit so the comparison needs no
			// further conversion. Values equal to a limit pass.
			convertAttributeUnit((PhysicalAttribute)temperatureRange.getMin(), temperature.getUnit().getType(), itemNames);
			convertAttributeUnit((PhysicalAttribute)temperatureRange.getMax(), temperature.getUnit().getType(), itemNames);
			
			if (temperature.getValue() < ((PhysicalAttribute)temperatureRange.getMin()).getValue() ||
				temperature.getValue() > ((PhysicalAttribute)temperatureRange.getMax()).getValue()) {
				
				result.setRecommendationScore(CoreUtils.lowerBoundAdjust(result.getRecommendationScore()));
				result.getSizingStatuses().add(createOutOfRangeStatus(temperature, (PhysicalAttribute) temperatureRange.getMin(), (PhysicalAttribute) temperatureRange.getMax()));
				
				// Stops before any flow range, chart or accuracy detail is added.
				return true;
			}
			
			Range pressureRange = (Range) getResultValue("pressure_range", results, Range.class);
			convertAttributeUnit((PhysicalAttribute)pressureRange.getMin(), pressure.getUnit().getType(), itemNames);
			convertAttributeUnit((PhysicalAttribute)pressureRange.getMax(), pressure.getUnit().getType(), itemNames);
			if (pressure.getValue() < ((PhysicalAttribute)pressureRange.getMin()).getValue() ||
				pressure.getValue() > ((PhysicalAttribute)pressureRange.getMax()).getValue()) {
				
				result.setRecommendationScore(CoreUtils.lowerBoundAdjust(result.getRecommendationScore()));
				result.getSizingStatuses().add(createOutOfRangeStatus(pressure, (PhysicalAttribute) pressureRange.getMin(), (PhysicalAttribute) pressureRange.getMax()));
				
				return true;
			}
			
			// get minimum velocity which is the lower bound for the flow
			PhysicalAttribute minVelocity = (PhysicalAttribute) getResultValue("velocity_min", results, PhysicalAttribute.class);
			// The value is converted to m/s so that multiplying it by the cross section in m²
			// gives m³/s.
			convertAttributeUnit(minVelocity, UnitType.VELOCITY_M_S, itemNames);
			FatUnit flowUnit = resources.toFatUnit(flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit());
			LanguageResource flowTitleLanguageResource;
			// A norm-volume nominal flow with a norm condition gets the condition name appended to
			// the axis title. ${0} is filled from the listed resource keys.
			if (((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType() == FlowType.norm_volume && flowDefinition.getNormCondition() != null) {
				flowTitleLanguageResource = environment.getResources(Arrays.asList(new String[]{"chart.flowRate","chart.flowNorm"}),"${0} ["+flowUnit.getName()+"] (" + flowDefinition.getNormCondition().getName() + ")");
			} else {
				flowTitleLanguageResource = environment.getResources(Arrays.asList(new String[]{"chart.flowRate"}),"${0} ["+flowUnit.getName()+"]");
			}
			
			// the goal is to create two charts, one for velocity over the flow axis and one for accuracy
			final Unit velocityUnit = resources.getUnit(UnitType.VELOCITY_M_S);
			FatUnit velocityFlowUnit = resources.toFatUnit(velocityUnit);
			final LanguageResource velocityTitle = environment.getResource("chart.velocity");
			final LanguageResource velocityFlowTitle = environment.getResources(Arrays.asList(new String[]{"chart.velocity"}),"${0} ["+velocityFlowUnit.getName()+"]");
			
			final LanguageResource accuracyTitle = environment.getResource("chart.accuracy");
			final LanguageResource accuracyFlowTitle = environment.getResources(Arrays.asList(new String[]{"chart.accuracy"}),"${0} [%]");
			final LanguageResource accuracyFlowNegTitle = environment.getResources(Arrays.asList(new String[]{"chart.accuracy"}),"${0}- [%]");
			final LanguageResource accuracyFlowPosTitle = environment.getResources(Arrays.asList(new String[]{"chart.accuracy"}),"${0}+ [%]");
			
			FlowAttribute minFlow = (FlowAttribute) PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType.FLOW_RATE);
			FlowAttribute maxFlow = (FlowAttribute) PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType.FLOW_RATE);

			// minimum flow rate is the pipe cross section times minimum allowed velocity, and is specified in volume flow rate
			minFlow.setFlowType(FlowType.volume);
			minFlow.setUnit(resources.getUnit(UnitType.FLOW_M3_S));
			// For example, 0.001963 m² × 0.5 m/s ≈ 0.00098 m³/s. It is then converted to the
			// nominal flow's unit and flow type, so all chart x values share that unit.
			minFlow.setValue(pipeCrossSection * minVelocity.getValue());
			convertFlowUnit(minFlow, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), itemNames, normDensity);
			
			// maximum flow rate is from the interpolation table and is specified in mass flow rate
			maxFlow.setFlowType(FlowType.mass);
			maxFlow.setUnit(resources.getUnit(UnitType.FLOW_KG_H));
			
			// 24 mm is the nominal pipe diameter the data table assumes
			double maxFlowRate = flowratesTable.interpolate(t, p) * Math.pow(diameterMM / 24, 2.0);
			maxFlow.setValue(maxFlowRate);
			// After this conversion minFlow and maxFlow share the nominal flow's unit and type,
			// which the percentage at the accuracy step relies on.
			convertFlowUnit(maxFlow, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), itemNames, normDensity);
			
			// A non-finite maximum after conversion gives an error status. Nothing is charted.
			if (Double.isInfinite(maxFlow.getValue()) || Double.isNaN(maxFlow.getValue())) {
				ResourceBundle resourceBundle = environment.getMessageBundle();
				SizingStatus sizingStatus = new SizingStatus();
				sizingStatus.setId("unsuitable_process_data");
				sizingStatus.setSeverity(MessageSeverity.error);
				// The message key is "sizingStatus." followed by the status id.
				sizingStatus.setMessage(resourceBundle.getString("sizingStatus."+sizingStatus.getId()));
				
				result.getSizingStatuses().add(sizingStatus);
				result.setRecommendationScore(CoreUtils.lowerBoundAdjust(result.getRecommendationScore()));
				
				return true;
			}
			
			// add flow range detail
			resultDetail = new SizingResultDetail();
			result.getResultDetails().add(resultDetail);
			resultDetail.setType(SizingResultDetailType.FLOW_RANGE);
			// The detail holds both flow attributes in the nominal flow's unit.
			resultDetail.setDetail(new Range(minFlow, maxFlow));
			
			// prepare velocity chart
			ChartData velocityChartData = new ChartData();
			// The velocity line and both accuracy lines share this blue.
			ChartData.Color velocityColor = ChartColors.fromChartColor(ChartColors.blue);
			ChartData.Line velocityLine = new ChartData.Line(velocityFlowTitle, velocityColor);
			velocityChartData.addLine(velocityLine);
			velocityChartData.setChartTitle(velocityTitle);
			velocityChartData.setDomainLabel(flowTitleLanguageResource);
			velocityChartData.setRangeLabel(velocityFlowTitle);
			velocityChartData.setYValueType(PhysicalAttributeType.VELOCITY);
			result.getResultData().add(new AnchorPair(velocityTitle, velocityChartData));
			
			// prepare accuracy chart
			ChartData accuracyChartData = new ChartData();
			// The positive and negative lines mirror each other and draw a ± band around zero.
			ChartData.Line accuracyPosLine = new ChartData.Line(accuracyFlowPosTitle, velocityColor);
			ChartData.Line accuracyNegLine = new ChartData.Line(accuracyFlowNegTitle, velocityColor);
			accuracyChartData.addLine(accuracyPosLine);
			accuracyChartData.addLine(accuracyNegLine);
			accuracyChartData.setChartTitle(accuracyTitle);
			accuracyChartData.setDomainLabel(flowTitleLanguageResource);
			accuracyChartData.setRangeLabel(accuracyFlowTitle);
			// The y axis is limited to ±2.5 %, so larger accuracy values lie outside the shown
			// band.
			accuracyChartData.setRangeLimits(new Range(Double.valueOf(-2.5), Double.valueOf(2.5)));
			result.getResultData().add(new AnchorPair(accuracyTitle, accuracyChartData));
			
			// fill graphs
			FlowAttribute flowValue = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(minFlow);
			int importantAccuracyAdded = 0;
			Double latestAccuracy = null;
			List pickedFlowRates = new ArrayList();
        	// The user's min, nominal and max flows are handed to createAxisTicks with the range
        	// and 50. The nominal-accuracy match below needs the exact nominal value among the
        	// ticks.
        	if (flowDefinition.getFlowRange().getMin() != null) {
        		pickedFlowRates.add(flowDefinition.getFlowRange().getMin());
        	}
        	pickedFlowRates.add(Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()));
        	if (flowDefinition.getFlowRange().getMax() != null) {
        		pickedFlowRates.add(flowDefinition.getFlowRange().getMax());
        	}
        	List velocityXSteps = createAxisTicks(new Range(Double.valueOf(minFlow.getValue()),Double.valueOf(maxFlow.getValue())), pickedFlowRates, 50);
			for (int i=0;i<velocityXSteps.size();i++) {
				Double flowRate = (Double) velocityXSteps.get(i);
				flowValue.setValue(flowRate.doubleValue());
				
				// calculate velocity from flow rate
				FlowAttribute massFlowValue = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flowValue);
				// Each tick is converted to kg/s; the copy leaves flowValue in the chart unit.
				convertFlowUnit(massFlowValue, UnitType.MASS_KG_S, FlowType.mass, itemNames, normDensity);
				// Velocity = mass flow / (π/4 · d² · ρ). For 0.01 kg/s, d = 0.05 m and ρ = 1.2
				// kg/m³: 0.01 / (0.001963 × 1.2) ≈ 4.24 m/s.
				final double velocity = massFlowValue.getValue() / (diameterM * 0.7853981633974483D /* PI * .25 */ * diameterM * density);
				
				velocityLine.addPoint(new ChartData.Point(flowValue.getValue(), velocity));
				
				// calculate and render accuracy
				double flowPercentage = flowRate / maxFlow.getValue() * 100.0;
				double accuracyRate;
				// Ranges are open below and closed above: (min, max]. The fixed range is checked
				// first, so it wins where the ranges overlap.
				if (flowPercentage > (Double) accuracyRateFlixedRange.getMin() && flowPercentage <= (Double) accuracyRateFlixedRange.getMax()) {
					accuracyRate = accuracyRateFlixed.doubleValue();
				} else if (flowPercentage > (Double) accuracyRateDynamicRange.getMin() && flowPercentage <= (Double) accuracyRateDynamicRange.getMax()) {
					// The error is a fixed share of maximum flow, stated relative to the current
					// flow. With max 100, dynamic 0.5 and flow 20: 0.5 absolute, 0.5 / 20 × 100 =
					// 2.5 %.
					accuracyRate = maxFlow.getValue() / 100.0 * accuracyRateDynamic.doubleValue();
					accuracyRate = (accuracyRate / flowRate) * 100.0;
				} else {
					// Without -ea the tick is logged and plotted at −1 on the positive line and +1
					// on the negative one.
					accuracyRate = -1.0;
					if (!skipAssertions) {
						throw new AssertionError("accuracy is not well defined as a flow value of "+flowRate+" does not fit into any accuracy range");
					}
					logger.error("accuracy is not well defined as a flow value of "+flowRate+" does not fit into any accuracy range");
				}
				// The last tick's accuracy is kept as the fallback detail when no tick equals the
				// nominal flow.
				latestAccuracy = Double.valueOf(accuracyRate);
				accuracyPosLine.addPoint(new ChartData.Point(flowValue.getValue(), accuracyRate));
				accuracyNegLine.addPoint(new ChartData.Point(flowValue.getValue(), -accuracyRate));
				
				// The exact double comparison matches only a tick equal to the nominal value. The
				// counter keeps the accuracy detail to one entry.
				if (importantAccuracyAdded == 0 && flowRate == flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()) {
					// add accuracy detail
					SizingResultDetail accuracyResultDetail = new SizingResultDetail();
					result.getResultDetails().add(accuracyResultDetail);
					accuracyResultDetail.setType(SizingResultDetailType.ACCURACY);
					accuracyResultDetail.setDetail(Double.valueOf(accuracyRate));
					
					importantAccuracyAdded = 1;
				}
			}
			
			// nominal flow was not among the steps: use the last computed accuracy
			if (importantAccuracyAdded == 0 && latestAccuracy != null) {
				// add accuracy detail
				SizingResultDetail accuracyResultDetail = new SizingResultDetail();
				result.getResultDetails().add(accuracyResultDetail);
				accuracyResultDetail.setType(SizingResultDetailType.ACCURACY);
				accuracyResultDetail.setDetail(latestAccuracy);
			}
			
			// The nominal flow value is recorded as an important value even when no tick matched
			// it.
			result.addImportantValue(Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()));
		}
		
		return true;
	}

	@Override
	protected final List getTableResources() {
		List tableResources = new ArrayList();
		// The interpolation tables come from a workbook separate from getMeterResources, with the
		// same first-character-dropped path prefix.
		tableResources.add(getPackagePath().substring(1) + "optitherm_tables.xls");		
		return tableResources;
	}

	@Override
	public final AbstractNumberFormatter getSettings() {
		// Each call creates a new formatter and applies it to the environment before returning it.
		PrecisionNumberFormat defaultFormat = new PrecisionNumberFormat();
		defaultFormat.applyTo(environment);
		return defaultFormat;
	}

	@Override
	public final FlowType getFlowType(AggregateType aggregateType) {
		// Mass flow is reported for every aggregate type.
		return FlowType.mass;
	}

	@Override
	protected final void initAttributeRanges() {
		// Each call replaces the map with only pressure and temperature bounds.
		this.attributeRanges = new HashMap();
		// Pressure bounds run from 0 to 40 bar absolute. The copy shares unit and reference but
		// gets its own value.
		PhysicalAttribute pressureFrom = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_BAR), 0);
		((PressureAttribute)pressureFrom).setReference(PressureReferenceType.absolute);
		PhysicalAttribute pressureTo = PhysicalAttributeFactory.copyAttribute(pressureFrom);
		pressureTo.setValue(40);
		attributeRanges.put(PhysicalAttributeType.PRESSURE, new RangeBounds(new Range(pressureFrom, pressureTo), false, true));
		
		PhysicalAttribute tempFrom = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.TEMPERATURE, resources.getUnit(UnitType.TEMP_CELSIUS), -40);
		PhysicalAttribute tempTo = PhysicalAttributeFactory.copyAttribute(tempFrom);
		tempTo.setValue(120);
		// Temperature bounds run from −40 to 120 °C. Pressure and temperature pass different first
		// boolean flags to RangeBounds.
		attributeRanges.put(PhysicalAttributeType.TEMPERATURE, new RangeBounds(new Range(tempFrom, tempTo), true, true));
	}

	@Override
	public final LanguageResource getLanguageResource() {
		// The name and the description (next method) come from the same thermalmass_principle
		// bundle under different keys.
		return loadLanguageResource(this.getClass().getPackage().getName() + ".thermalmass_principle", "principle.name");
	}

	@Override
	public final LanguageResource getDefaultLanguageResource() {
		return loadLanguageResource(this.getClass().getPackage().getName() + ".thermalmass_principle", "principle.description");
	}

	@Override
	public final String getDisplayName() {
		ResourceBundle bundle = ResourceBundle.getBundle(getClass().getPackage().getName() + ".thermalmass_principle");
		String filename = bundle.getString("principle.image");
		String basename = this.getClass().getPackage().getName().replace('.', '/');
		// Builds a classpath path from the package with dots turned into slashes:
		// "/com/garnelor/kross/density/" followed by the bundle's principle.image value.
		return "/"+basename+'/'+filename;
	}

	@Override
	public final RadioButtons getDisplaySettings() {
		// Each call returns a new editor built with this meter.
		return new ThermalMassEditor(this);
	}

}
