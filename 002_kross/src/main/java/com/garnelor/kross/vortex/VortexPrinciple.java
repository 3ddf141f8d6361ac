/*
 * Sizes a vortex flow meter for one meter and flow definition, and builds the charts and status
 * messages shown for it. calculateResult seeds a SizingResult with score 75. populateSizingResult
 * then reads density, viscosity and pressure from the fluid and the sensor diameter, velocity
 * ranges and Reynolds ranges from the meter table values. From these it derives a velocity window,
 * the matching flow range, turndown, pressure drop, vortex frequency and output current. It
 * samples flows across that range through createOperatingPointFromFlow and passes each point to
 * addChartPoints, which appends to the velocity, accuracy, pressure-drop and Reynolds lines. The
 * lines and per-meter constants are stored in a UnitChartData as the result's user data, so
 * checkSizing can later add one chosen flow point to the same charts.
 */
package com.garnelor.kross.vortex;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.model.lean.SizingStatus;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.types.AggregateType;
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
import com.garnelor.kross.fluid.PrecisionNumberFormat;
import com.garnelor.kross.sizing.RangeBounds;
import com.garnelor.kross.sizing.SizingLevel;
import com.garnelor.kross.swt.widgets.RadioButtons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The arithmetic in this class works in SI values (metres, kg/m³, Pa·s, m/s), with flows in l/h or
 * m³/h and pressure drop in bar; results are converted to the user's units only when they are
 * stored or plotted.
 */
public final class VortexPrinciple extends com.garnelor.kross.sizing.AbstractMeter
{
    // velocity at the given Reynolds number
    private static double calculateVelocity(final double reynolds, final double density, final double viscosity, final double diameter) {
        // Returns 0 rather than dividing by zero when density or diameter is zero; viscosity is
        // not checked. Example: Re 20000, viscosity 0.001 Pa·s, density 1000 kg/m³ and diameter
        // 0.05 m give 20000·0.001/(1000·0.05) = 0.4 m/s.
        if (density != 0.0 && diameter != 0.0) {
            return reynolds * viscosity / (density * diameter);
        }
        return 0.0;
    }
    
    // Reynolds number from density, velocity, viscosity and diameter
    private static double calculateReynolds(final double density, final double velocity, final Double viscosity, final double diameter) {
        // Inverse of calculateVelocity with no zero guard, so a zero viscosity gives infinity or
        // NaN under IEEE division, and a null viscosity throws NullPointerException on unboxing.
        // Example: 1000·0.4·0.05/0.001 = 20000.
        return density * velocity * diameter / viscosity;
    }
    
    // volume flow in l/h from velocity in m/s and diameter in m
    private static double calculateFlow(final double velocity, final double diameter) {
        // The cross-section πd²/4 times velocity gives m³/s, and 3.6E06 (1000 l per m³ times 3600
        // s per h) turns that into l/h. Example: 0.4 m/s in a 0.05 m bore is 0.4·0.0019635 ≈
        // 7.854E-4 m³/s, about 2827 l/h.
        return velocity * (diameter * 3.141592653589793 * diameter / 4.0) * 3.6E06;
    }
    
    // pressure drop in bar
    private static double calculatePressureDrop(final double dischargeCoefficient, final double flow, final Double density) {
        // Quadratic in flow. Callers pass the flow in m³/h (l/h divided by 1000) and the density
        // in kg/m³, and the result is divided by 100000 to give the bar value they store. Example:
        // coefficient 2, density 1000 and 10 m³/h give 2·1000·100/100000 = 2 bar.
        return dischargeCoefficient * density * flow * flow / 100000.0;
    }
    
    @Override
    public final MeasuringPrincipleType getMeasuringPrinciple() {
        return MeasuringPrincipleType.VORTEX;
    }
    
    @Override
    protected final List getMeterResources() {
        final List list = new ArrayList<String>();
        // Meter definition tables are loaded from this class's package; substring(1) drops the
        // first character of whatever getPackagePath returns.
        list.add(this.getPackagePath().substring(1) + "optiswirl_4070.xls");
        list.add(this.getPackagePath().substring(1) + "optiswirl_4200.xls");
        return list;
    }
    
    @Override
    public final String getDeviceName() {
        return "Vortex";
    }
    
    @Override
    protected final List getGroupingKeys() {
        final List list = new ArrayList();
        // Results are grouped by the nominal_pressure feature alone.
        list.add("nominal_pressure");
        return list;
    }
    
    @Override
    protected final SizingResult calculateResult(final FluidModel fluidModel, final boolean flag, final SizingLevel sizingLevel, final FlowDefinition flowDefinition, final Meter meter, final MeterCombination meterCombination, final List list, final Map map) {
        final SizingResult result = new SizingResult();
        // Starting score for every vortex result; populateSizingResult may replace it through the
        // CoreUtils helpers when it adds statuses or checks the flow ratio.
        result.setRecommendationScore(75);
        result.setMeterCombination(meterCombination);
        result.setMeterShortIdentifier(meterCombination.formatMeter(meter));
        result.setMeterShortIdentifierResultList(meterCombination.formatMeterByKey(meter));
        result.setResultData(new ArrayList());
        result.setResultDetails(new ArrayList());
        result.setSizingStatuses(new ArrayList());
        // populateSizingResult fills the fresh lists in place. A false return, which only happens
        // for a liquid with a conical pickup, makes this method return null instead of a result.
        if (this.populateSizingResult(fluidModel, flowDefinition, meter, list, result)) {
            return result;
        }
        return null;
    }
    
    @Override
    public final List getValuesFor(final FluidModel fluidModel) {
        // Temperature, pressure, density and viscosity are always requested. One extra attribute
        // is added for the natural-gas, steam and custom-gas fluid types, and any other type or a
        // missing fluid adds nothing.
        final List<PhysicalAttributeType> list = new ArrayList<PhysicalAttributeType>();
        list.add(PhysicalAttributeType.TEMPERATURE);
        list.add(PhysicalAttributeType.PRESSURE);
        list.add(PhysicalAttributeType.DENSITY);
        list.add(PhysicalAttributeType.VISCOSITY);
        if (fluidModel.getFluid() != null && fluidModel.getFluid().getFluidType() != null) {
            switch (fluidModel.getFluid().getFluidType()) {
                case NATURAL_GAS_NORTHSEA_H:
                case NATURAL_GAS_RUSSIA_H: {
                    list.add(PhysicalAttributeType.CALORIFIC_VALUE);
                    break;
                }
                case STEAM_SATURATED:
                case STEAM_SUPERHEATED: {
                    list.add(PhysicalAttributeType.SPECIFIC_ENTHALPY);
                    break;
                }
                case CUSTOM_GASEOUS: {
                    list.add(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
                    break;
                }
            }
        }
        return list;
    }
    
    @Override
    public final boolean checkSizing(final SizingResult sizingResult, final FlowAttribute flowAttribute, final boolean record) {
        // Relies on populateSizingResult having stored a UnitChartData as user data; any other
        // user data throws ClassCastException here.
        final UnitChartData unitChartData = (UnitChartData) sizingResult.getUserData();
        boolean exists = false;
        // Looks for a velocity-chart point whose x equals the flow value exactly. Doubles are
        // compared with ==, so a value that differs only by rounding counts as new.
        for (final ChartData.Point point : (List<ChartData.Point>) unitChartData.primaryLine.getPoints()) {
            if (point.getX() == flowAttribute.getValue()) {
                exists = true;
                break;
            }
        }
        if (exists) {
            // An existing point is recorded only when recording is requested and the value is not
            // already among the important values; otherwise the call logs and returns false.
            if (record && (sizingResult.getImportantValues() == null || !sizingResult.getImportantValues().contains(flowAttribute.getValue()))) {
                sizingResult.recordValue(flowAttribute.getValue());
                return true;
            }
            this.logger.debug("point at " + flowAttribute.getValue() + " " + flowAttribute.getUnit().getType() + " already exists");
            return false;
        }
        else {
            // The UnitChartData fields hold the constants set in populateSizingResult: startX is
            // the diameter, endX the density, startY the viscosity, endY the discharge
            // coefficient, xRange the Reynolds range and yRange the accuracy range, in the
            // parameter order createOperatingPointFromFlow expects. The new point is appended to
            // every chart line.
            this.addChartPoints(this.createOperatingPointFromFlow(flowAttribute, unitChartData.units, unitChartData.physicalAttribute, unitChartData.startX, unitChartData.endX, unitChartData.startY, unitChartData.endY, unitChartData.xRange, unitChartData.yRange), unitChartData);
            if (record) {
                sizingResult.recordValue(flowAttribute.getValue());
            }
            return true;
        }
    }
    
    /**
     * Does the main sizing for one meter and writes into sizingResult: result details, four
     * charts, user data, important values, statuses and score. Returns false for a liquid with a
     * conical pickup and true otherwise. It requires a non-null flow definition with a nominal
     * flow, and density, viscosity and pressure attributes on the fluid, because these are
     * dereferenced or unboxed without null checks.
     */
    private boolean populateSizingResult(final FluidModel fluidModel, final FlowDefinition flowDefinition, final Meter meter, final List list, final SizingResult sizingResult) {
        final Long featureValue;
        // Liquids with a conical pickup are rejected before any detail is added; the pickup
        // feature is looked up only when the combination has a pickup value.
        if (fluidModel.getFluid().getAggregateType() == AggregateType.LIQUID && (featureValue = sizingResult.getMeterCombination().getFeatureValue("pickup")) != null && "conical".equals(meter.findFeature("pickup").findItem(featureValue).getName())) {
            return false;
        }
        final SizingResultDetail nominalSizeDetail = new SizingResultDetail();
        sizingResult.getResultDetails().add(nominalSizeDetail);
        nominalSizeDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
        nominalSizeDetail.setDetail((Object)meter.findFeature("nominal_size").findItem(sizingResult.getMeterCombination().getFeatureValue("nominal_size")).getName());
        Double density = null;
        Double viscosity = null;
        PhysicalAttribute pressure = null;
        final List itemNames = this.getItemNames(fluidModel);
        // Density is converted to kg/m³ and viscosity to Pa·s so the SI helpers above can use
        // them. Pressure is copied in the user's unit, which later sets the unit for pressure-drop
        // output. Other attribute types are ignored.
        for (final CalculablePhysicalAttribute calculablePhysicalAttribute : (Collection<CalculablePhysicalAttribute>) fluidModel.getAttributes()) {
            final PhysicalAttribute attribute = calculablePhysicalAttribute.getPhysicalAttribute();
            switch (attribute.getType()) {
                case DENSITY: {
                    final PhysicalAttribute densityAttribute = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, this.resources.getUnit(UnitType.DENS_KG_M3), attribute.getValue());
                    this.resources.combineAttributes(attribute, densityAttribute, itemNames);
                    density = densityAttribute.getValue();
                    continue;
                }
                case VISCOSITY: {
                    final PhysicalAttribute viscosityAttribute = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VISCOSITY, this.resources.getUnit(UnitType.VISC_PAS), attribute.getValue());
                    this.resources.combineAttributes(attribute, viscosityAttribute, itemNames);
                    viscosity = viscosityAttribute.getValue();
                    continue;
                }
                case PRESSURE: {
                    pressure = PhysicalAttributeFactory.copyAttribute(attribute);
                    continue;
                }
            }
        }
        PhysicalAttribute physicalAttribute = null;
        // Optional norm density, passed to every flow conversion so norm-volume units can be
        // handled; it stays null when the flow definition has none.
        if (flowDefinition != null && flowDefinition.getNormDensity() != null) {
            physicalAttribute = flowDefinition.getNormDensity().getPhysicalAttribute();
        }
        // The pressure unit is read without a null check, so a fluid without a pressure attribute
        // fails here with NullPointerException.
        final Unit unit = pressure.getUnit();
        final PhysicalAttribute sensorDiameter = (PhysicalAttribute)this.getResultValue("sensor_diameter", list, PhysicalAttribute.class);
        // The sensor diameter is converted to metres before its value is read.
        this.convertAttributeUnit(sensorDiameter, UnitType.LENGTH_M, itemNames);
        final double diameter = sensorDiameter.getValue();
        final Range liquidVelocityRange = (Range)this.getResultValue("velocity_range_liquid", list, Range.class);
        final Range gasVelocityRange = (Range)this.getResultValue("velocity_range_gas", list, Range.class);
        final Double dischargeCoefficient = (Double)this.getResultValue("discharge_coefficient", list, Double.class);
        final Double vFactor = (Double)this.getResultValue("v_factor", list, Double.class);
        final Range reynoldsRange = (Range)this.getResultValue("reynolds_range", list, Range.class);
        // The accuracy range is chosen by aggregate type, and every non-liquid uses the gas key.
        final String accuracyKey = (fluidModel.getFluid().getAggregateType() == AggregateType.LIQUID) ? "accuracy_range_liquid" : "accuracy_range_gas";
        final Range accuracyRange = (Range)this.getResultValue(accuracyKey, list, Range.class);
        // The factors G, M, P, R, S and V from the table feed the velocity-limit formulas below.
        final Double factorG = (Double)this.getResultValue("G", list, Double.class);
        final Double factorM = (Double)this.getResultValue("M", list, Double.class);
        final Double factorP = (Double)this.getResultValue("P", list, Double.class);
        final Double factorR = (Double)this.getResultValue("R", list, Double.class);
        final Double factorS = (Double)this.getResultValue("S", list, Double.class);
        final Double factorV = (Double)this.getResultValue("V", list, Double.class);
        final Double factorDensityMinGas = (Double)this.getResultValue("factorDensityMinGas", list, Double.class);
        // As the Range built below shows, max ends up as the lower velocity limit and min as the
        // upper one.
        double max = 0.0;
        double min = 0.0;
        switch (fluidModel.getFluid().getAggregateType()) {
            case GASEOUS: {
                // For gas, the lower limit is the larger of G·(factorDensityMinGas/density)^S and
                // the table minimum. The upper limit is the smaller of M·(998/density)^R and the
                // table maximum.
                max = Math.max(factorG * Math.pow(factorDensityMinGas / density, factorS), ((PhysicalAttribute)gasVelocityRange.getMin()).getValue());
                min = Math.min(factorM * Math.pow(998.0 / density, factorR), ((PhysicalAttribute)gasVelocityRange.getMax()).getValue());
                break;
            }
            case LIQUID: {
                // Liquid example: V = 0.3, P = 0.5, density 998 and a table minimum of 0.25 m/s
                // give max(0.3·1^0.5, 0.25) = 0.3 m/s as the lower velocity.
                max = Math.max(factorV * Math.pow(998.0 / density, factorP), ((PhysicalAttribute)liquidVelocityRange.getMin()).getValue());
                min = Math.min(factorM * Math.pow(998.0 / density, factorR), ((PhysicalAttribute)liquidVelocityRange.getMax()).getValue());
                break;
            }
            default: {
                // Any aggregate other than gas or liquid stops sizing with an unchecked exception.
                throw new RuntimeException("cannot determine velocity limits for aggregate '" + fluidModel.getFluid().getAggregateType() + "'");
            }
        }
        final Range velocityRange = new Range();
        velocityRange.setMin(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VELOCITY, this.resources.getUnit(UnitType.VELOCITY_M_S), max));
        velocityRange.setMax(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VELOCITY, this.resources.getUnit(UnitType.VELOCITY_M_S), min));
        // If the lower velocity falls below the minimum Reynolds number, it is raised to the
        // velocity that gives exactly that number, and the range minimum follows. Example: density
        // 1000, viscosity 0.001, diameter 0.05 and Re min 20000 raise it to 0.4 m/s.
        double minReynolds = calculateReynolds(density, max, viscosity, diameter);
        if (minReynolds < (double)reynoldsRange.getMin()) {
            max = calculateVelocity(((Double)reynoldsRange.getMin()).doubleValue(), density, viscosity, diameter);
            ((PhysicalAttribute)velocityRange.getMin()).setValue(max);
            minReynolds = (double)reynoldsRange.getMin();
        }
        // Keeps the window from inverting. When the upper limit lies below the lower one, both
        // take the lower value, giving a zero-width flow range.
        if (min < max) {
            min = max;
            ((PhysicalAttribute)velocityRange.getMax()).setValue(min);
        }
        // Flows in l/h from the velocity limits, then converted to the nominal flow's unit and
        // flow type so that every later flow value and chart x value shares one unit.
        final double minFlow = calculateFlow(max, diameter);
        final double maxFlow = calculateFlow(min, diameter);
        final FlowAttribute minFlowAttribute = (FlowAttribute)PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType.FLOW_RATE);
        final FlowAttribute maxFlowAttribute = (FlowAttribute)PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType.FLOW_RATE);
        minFlowAttribute.setFlowType(FlowType.volume);
        minFlowAttribute.setUnit(this.resources.getUnit(UnitType.FLOW_L_H));
        minFlowAttribute.setValue(minFlow);
        this.convertFlowUnit(minFlowAttribute, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute)flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), itemNames, physicalAttribute);
        maxFlowAttribute.setFlowType(FlowType.volume);
        maxFlowAttribute.setUnit(this.resources.getUnit(UnitType.FLOW_L_H));
        maxFlowAttribute.setValue(maxFlow);
        this.convertFlowUnit(maxFlowAttribute, flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit().getType(), ((FlowAttribute)flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType(), itemNames, physicalAttribute);
        double nominalValue;
        // Turndown uses the nominal flow capped at the maximum flow. Example: nominal 120, max 100
        // and min 10 in the same unit give 100/10 = 10, shown as 1:10.
        if ((nominalValue = flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()) > maxFlowAttribute.getValue()) {
            nominalValue = maxFlowAttribute.getValue();
        }
        final double turndown = nominalValue / minFlowAttribute.getValue();
        final SizingResultDetail turndownDetail = new SizingResultDetail();
        sizingResult.getResultDetails().add(turndownDetail);
        turndownDetail.setType(SizingResultDetailType.APPLICATION_TURNDOWN);
        turndownDetail.setLabel(this.environment.getResource("sizingResultDetail.label.applicationTurndown"));
        turndownDetail.setDetailFormat("1:${value}");
        turndownDetail.setDetail(turndown);
        final Range pressureDropRange = new Range();
        // Pressure drop at both ends of the flow range. Dividing the l/h flows by 1000 gives the
        // m³/h that calculatePressureDrop is called with elsewhere. The bar results are then
        // converted to the unit type of the fluid pressure with absolute reference.
        pressureDropRange.setMin(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, this.resources.getUnit(UnitType.PRESS_BAR), calculatePressureDrop(dischargeCoefficient, minFlow / 1000.0, density)));
        pressureDropRange.setMax(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, this.resources.getUnit(UnitType.PRESS_BAR), calculatePressureDrop(dischargeCoefficient, maxFlow / 1000.0, density)));
        this.convertPressureUnit((PressureAttribute)pressureDropRange.getMax(), unit.getType(), PressureReferenceType.absolute, itemNames);
        this.convertPressureUnit((PressureAttribute)pressureDropRange.getMin(), unit.getType(), PressureReferenceType.absolute, itemNames);
        final SizingResultDetail pressureDropDetail = new SizingResultDetail();
        sizingResult.getResultDetails().add(pressureDropDetail);
        pressureDropDetail.setType(SizingResultDetailType.PRESSURE_DROP);
        pressureDropDetail.setDetail(pressureDropRange);
        // The nominal flow is copied onto the max flow attribute so it carries the nominal unit
        // and type, then converted to m³/h; vFactor times the flow per second gives the frequency.
        // Example: vFactor 1000 and 36 m³/h give 1000·36/3600 = 10 Hz.
        final double nominalFlow = flowDefinition.getNominalFlow().getPhysicalAttribute().getValue();
        final FlowAttribute nominalVolumeFlow = (FlowAttribute)PhysicalAttributeFactory.copyAttribute(maxFlowAttribute);
        nominalVolumeFlow.setValue(nominalFlow);
        this.convertFlowUnit(nominalVolumeFlow, UnitType.FLOW_M3_H, FlowType.volume, itemNames, physicalAttribute);
        final double frequency = vFactor * nominalVolumeFlow.getValue() / 3600.0;
        final SizingResultDetail frequencyDetail = new SizingResultDetail();
        sizingResult.getResultDetails().add(frequencyDetail);
        frequencyDetail.setLabel(this.environment.getResource("sizingResultDetail.label.vortexFrequency"));
        frequencyDetail.setDetailFormat("${value} Hz");
        frequencyDetail.setDetail(frequency);
        // 4-20 mA output current at the minimum flow
        final double current = 4.0 + minFlowAttribute.getValue() * (16.0 / flowDefinition.getNominalFlow().getPhysicalAttribute().getValue());
        // The current is 4 mA plus 16 mA times the ratio of min flow to nominal flow. Example: min
        // 10 and nominal 40 give 4 + 10·16/40 = 8 mA. A zero nominal flow makes the division
        // infinite or NaN.
        final SizingResultDetail currentDetail = new SizingResultDetail();
        sizingResult.getResultDetails().add(currentDetail);
        currentDetail.setLabel(this.environment.getResource("sizingResultDetail.label.current"));
        currentDetail.setDetailFormat("${value} mA");
        currentDetail.setDetail(current);
        final FatUnit fatUnit = this.resources.toFatUnit(flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit());
        // The axis label includes the norm condition name only for norm-volume flows that have a
        // norm condition defined.
        final LanguageResource domainLabel = ((FlowAttribute)flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType() == FlowType.norm_volume && flowDefinition.getNormCondition() != null
                ? this.environment.getResources(Arrays.asList("chart.flowRate", "chart.flowNorm"), "${0} [" + fatUnit.getName() + "] (" + flowDefinition.getNormCondition().getName() + ")")
                : this.environment.getResources(Arrays.asList("chart.flowRate"), "${0} [" + fatUnit.getName() + "]");
        final Unit velocityUnit = this.resources.getUnit(UnitType.VELOCITY_M_S);
        final FatUnit velocityFatUnit = this.resources.toFatUnit(velocityUnit);
        final LanguageResource velocityTitle = this.environment.getResource("chart.velocity");
        final LanguageResource velocityLabel = this.environment.getResources(Arrays.asList("chart.velocity"), "${0} [" + velocityFatUnit.getName() + "]");
        final LanguageResource accuracyTitle = this.environment.getResource("chart.accuracy");
        final LanguageResource accuracyLabel = this.environment.getResources(Arrays.asList("chart.accuracy"), "${0} [%]");
        final LanguageResource accuracyMinusLabel = this.environment.getResources(Arrays.asList("chart.accuracy"), "${0}- [%]");
        final LanguageResource accuracyPlusLabel = this.environment.getResources(Arrays.asList("chart.accuracy"), "${0}+ [%]");
        final FatUnit pressureFatUnit = this.resources.toFatUnit(unit);
        final LanguageResource pressureDropTitle = this.environment.getResource("chart.pressureDrop");
        final LanguageResource pressureDropLabel = this.environment.getResources(Arrays.asList("chart.pressureDrop"), "${0} [" + pressureFatUnit.getName() + "]");
        final LanguageResource reynoldsTitle = this.environment.getResource("chart.reynolds");
        // The Reynolds axis label is its title, with no unit appended.
        final LanguageResource reynoldsLabel = reynoldsTitle;
        final SizingResultDetail flowRangeDetail = new SizingResultDetail();
        sizingResult.getResultDetails().add(flowRangeDetail);
        flowRangeDetail.setType(SizingResultDetailType.FLOW_RANGE);
        flowRangeDetail.setDetail(new Range(minFlowAttribute, maxFlowAttribute));
        // Four charts share the flow axis: velocity; accuracy as a plus line and a minus line;
        // pressure drop; and Reynolds number. Each is appended to the result data, paired with its
        // title, and all use the same colour.
        final ChartData chartData = new ChartData();
        final ChartData.Color color = ChartColors.fromChartColor(ChartColors.blue);
        final ChartData.Line primaryLine = new ChartData.Line(velocityLabel, color);
        chartData.addLine(primaryLine);
        chartData.setChartTitle(velocityTitle);
        chartData.setDomainLabel(domainLabel);
        chartData.setRangeLabel(velocityLabel);
        chartData.setYValueType(PhysicalAttributeType.VELOCITY);
        sizingResult.getResultData().add(new AnchorPair(velocityTitle, chartData));
        final ChartData chartData2 = new ChartData();
        final ChartData.Line secondaryLine = new ChartData.Line(accuracyPlusLabel, color);
        final ChartData.Line tertiaryLine = new ChartData.Line(accuracyMinusLabel, color);
        chartData2.addLine(secondaryLine);
        chartData2.addLine(tertiaryLine);
        chartData2.setChartTitle(accuracyTitle);
        chartData2.setDomainLabel(domainLabel);
        chartData2.setRangeLabel(accuracyLabel);
        // The y axis of the accuracy chart is fixed to ±2.5 %.
        chartData2.setRangeLimits(new Range(-2.5, 2.5));
        sizingResult.getResultData().add(new AnchorPair(accuracyTitle, chartData2));
        final ChartData chartData3 = new ChartData();
        final ChartData.Line quaternaryLine = new ChartData.Line(pressureDropLabel, color);
        chartData3.addLine(quaternaryLine);
        chartData3.setChartTitle(pressureDropTitle);
        chartData3.setDomainLabel(domainLabel);
        chartData3.setRangeLabel(pressureDropLabel);
        chartData3.setYValueType(PhysicalAttributeType.PRESSURE);
        sizingResult.getResultData().add(new AnchorPair(pressureDropTitle, chartData3));
        final ChartData chartData4 = new ChartData();
        final ChartData.Line quinaryLine = new ChartData.Line(reynoldsLabel, color);
        chartData4.addLine(quinaryLine);
        chartData4.setChartTitle(reynoldsTitle);
        chartData4.setDomainLabel(domainLabel);
        chartData4.setRangeLabel(reynoldsLabel);
        sizingResult.getResultData().add(new AnchorPair(reynoldsTitle, chartData4));
        // One attribute is reused for every tick and only its value changes, so it keeps the min
        // flow's unit and flow type.
        final FlowAttribute pointFlowAttribute = (FlowAttribute)PhysicalAttributeFactory.copyAttribute(minFlowAttribute);
        final List tickAnchors = new ArrayList();
        // The ends of the flow range, when set, and the nominal flow become anchors. These are
        // passed to createAxisTicks together with the min-to-max flow range and the argument 50.
        if (flowDefinition.getFlowRange().getMin() != null) {
            tickAnchors.add(flowDefinition.getFlowRange().getMin());
        }
        tickAnchors.add(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue());
        if (flowDefinition.getFlowRange().getMax() != null) {
            tickAnchors.add(flowDefinition.getFlowRange().getMax());
        }
        // Holds the lines and constants that checkSizing needs later. It is stored before the loop
        // so that every point, including ones added later, goes to the same line objects.
        final UnitChartData unitChartData = new UnitChartData();
        unitChartData.yRange = accuracyRange;
        unitChartData.secondaryLine = secondaryLine;
        unitChartData.tertiaryLine = tertiaryLine;
        unitChartData.endX = density;
        unitChartData.endY = dischargeCoefficient;
        unitChartData.units = itemNames;
        unitChartData.physicalAttribute = physicalAttribute;
        unitChartData.quaternaryLine = quaternaryLine;
        unitChartData.unitType = unit.getType();
        unitChartData.xRange = reynoldsRange;
        unitChartData.quinaryLine = quinaryLine;
        unitChartData.startX = diameter;
        unitChartData.primaryLine = primaryLine;
        unitChartData.startY = viscosity;
        sizingResult.setUserData(unitChartData);
        final List<Double> axisTicks = this.createAxisTicks(new Range(Double.valueOf(minFlowAttribute.getValue()), Double.valueOf(maxFlowAttribute.getValue())), tickAnchors, 50);
        boolean accuracyFound = false;
        Double lastAccuracy = null;
        boolean minReynoldsAdded = false;
        boolean maxReynoldsAdded = false;
        // For each tick this builds an operating point and may insert extra points at a Reynolds
        // limit crossing. The tick itself is plotted only when its Reynolds number is no more than
        // 0.01 below the range minimum.
        for (int i = 0; i < axisTicks.size(); ++i) {
            pointFlowAttribute.setValue(axisTicks.get(i));
            final FlowAttributeHolder operatingPoint = this.createOperatingPointFromFlow(pointFlowAttribute, itemNames, physicalAttribute, diameter, density.doubleValue(), viscosity.doubleValue(), dischargeCoefficient, reynoldsRange, accuracyRange);
            if (minReynolds < (double)reynoldsRange.getMin() && !minReynoldsAdded && operatingPoint.startValue > (double)reynoldsRange.getMin()) {
                this.addChartPoints(this.createOperatingPointFromVelocity(((Double)reynoldsRange.getMin()).doubleValue(), itemNames, physicalAttribute, diameter, density.doubleValue(), viscosity.doubleValue(), dischargeCoefficient, reynoldsRange, accuracyRange, (FlowAttribute)flowDefinition.getNominalFlow().getPhysicalAttribute()), unitChartData);
                minReynoldsAdded = true;
            }
            // The first tick above the maximum Reynolds number inserts points at exactly Re max
            // and at Re max + 1. The accuracy line therefore steps from the range maximum to the
            // range minimum over one Reynolds unit instead of across a whole tick gap.
            if (minReynolds < (double)reynoldsRange.getMax() && !maxReynoldsAdded && operatingPoint.startValue > (double)reynoldsRange.getMax()) {
                this.addChartPoints(this.createOperatingPointFromVelocity(((Double)reynoldsRange.getMax()).doubleValue(), itemNames, physicalAttribute, diameter, density.doubleValue(), viscosity.doubleValue(), dischargeCoefficient, reynoldsRange, accuracyRange, (FlowAttribute)flowDefinition.getNominalFlow().getPhysicalAttribute()), unitChartData);
                this.addChartPoints(this.createOperatingPointFromVelocity(((Double)reynoldsRange.getMax()).doubleValue() + 1.0, itemNames, physicalAttribute, diameter, density.doubleValue(), viscosity.doubleValue(), dischargeCoefficient, reynoldsRange, accuracyRange, (FlowAttribute)flowDefinition.getNominalFlow().getPhysicalAttribute()), unitChartData);
                maxReynoldsAdded = true;
            }
            if (operatingPoint.startValue - (double)reynoldsRange.getMin() > -0.01) {
                this.addChartPoints(operatingPoint, unitChartData);
                lastAccuracy = operatingPoint.endValue;
                // The accuracy at the nominal flow comes from the first plotted tick whose value
                // equals the nominal flow exactly.
                if (!accuracyFound && operatingPoint.flowAttribute.getValue() == flowDefinition.getNominalFlow().getPhysicalAttribute().getValue()) {
                    final SizingResultDetail accuracyDetail = new SizingResultDetail();
                    sizingResult.getResultDetails().add(accuracyDetail);
                    accuracyDetail.setType(SizingResultDetailType.ACCURACY);
                    accuracyDetail.setDetail(operatingPoint.endValue);
                    accuracyFound = true;
                }
            }
        }
        // Fallback when no tick hit the nominal flow exactly: the accuracy of the last plotted
        // tick is used. If nothing was plotted, no accuracy detail is added.
        if (!accuracyFound && lastAccuracy != null) {
            final SizingResultDetail accuracyDetail = new SizingResultDetail();
            sizingResult.getResultDetails().add(accuracyDetail);
            accuracyDetail.setType(SizingResultDetailType.ACCURACY);
            accuracyDetail.setDetail(lastAccuracy);
        }
        // Nominal, min and max flows are marked as important values; checkSizing consults these
        // before recording an existing point again.
        sizingResult.addImportantValue(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue());
        sizingResult.addImportantValue(minFlowAttribute.getValue());
        sizingResult.addImportantValue(maxFlowAttribute.getValue());
        // Warns when the largest pressure drop reaches the fluid pressure. Both values are in the
        // same unit type because the drop was converted to the pressure's unit.
        if (((PhysicalAttribute)pressureDropRange.getMax()).getValue() >= pressure.getValue()) {
            sizingResult.setRecommendationScore(CoreUtils.clampToRange(sizingResult.getRecommendationScore()));
            final ResourceBundle bundle = this.environment.getMessageBundle();
            final SizingStatus status = new SizingStatus();
            status.setId("check_pressure_loss");
            status.setSeverity(MessageSeverity.warning);
            status.setMessage(bundle.getString("sizingStatus." + status.getId()));
            sizingResult.getSizingStatuses().add(status);
        }
        // A turndown below 4 adds a warning with 4 substituted into the message.
        if (turndown < 4.0) {
            sizingResult.setRecommendationScore(CoreUtils.clampToRange(sizingResult.getRecommendationScore()));
            final ResourceBundle bundle = this.environment.getMessageBundle();
            final SizingStatus status = new SizingStatus();
            status.setId("too_small_application_turndown");
            status.setSeverity(MessageSeverity.warning);
            status.setMessage(bundle.getString("sizingStatus." + status.getId()).replace("{min_turndown}", String.valueOf(4)));
            sizingResult.getSizingStatuses().add(status);
        }
        // The flow-ratio check runs only when CoreUtils.isNotPositive is false for the score. The
        // ratio is max flow over nominal flow: below 1 is an error, 1 to 3 may adjust the score,
        // above 3 and below 5 is a warning, and 5 or more is an error. Example: max 200 and
        // nominal 50 give 4, a suboptimal warning.
        if (!CoreUtils.isNotPositive(sizingResult.getRecommendationScore())) {
            final double flowRatio = maxFlowAttribute.getValue() / flowDefinition.getNominalFlow().getPhysicalAttribute().getValue();
            final ResourceBundle bundle = this.environment.getMessageBundle();
            final AbstractNumberFormatter formatter = this.getSettings();
            if (flowRatio < 1.0) {
                sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
                final SizingStatus status = new SizingStatus();
                status.setId("too_small_flow_ratio");
                status.setSeverity(MessageSeverity.error);
                status.setMessage(bundle.getString("sizingStatus." + status.getId()).replace("${ratio}", formatter.formatValue(flowRatio)).replace("${min}", formatter.formatValue(1.0)));
                sizingResult.getSizingStatuses().add(status);
            }
            else if (flowRatio <= 3.0) {
                if (CoreUtils.isAboveFifty(sizingResult.getRecommendationScore())) {
                    sizingResult.setRecommendationScore(CoreUtils.upperBoundAdjust(sizingResult.getRecommendationScore()));
                }
            }
            else if (flowRatio < 5.0) {
                sizingResult.setRecommendationScore(CoreUtils.clampToRange(sizingResult.getRecommendationScore()));
                final SizingStatus status = new SizingStatus();
                status.setId("suboptimal_flow_ratio");
                status.setSeverity(MessageSeverity.warning);
                status.setMessage(bundle.getString("sizingStatus." + status.getId()).replace("${ratio}", formatter.formatValue(flowRatio)).replace("${min}", formatter.formatValue(1.0)).replace("${max}", formatter.formatValue(3.0)));
                sizingResult.getSizingStatuses().add(status);
            }
            else {
                sizingResult.setRecommendationScore(CoreUtils.lowerBoundAdjust(sizingResult.getRecommendationScore()));
                final SizingStatus status = new SizingStatus();
                status.setId("too_large_flow_ratio");
                status.setSeverity(MessageSeverity.error);
                status.setMessage(bundle.getString("sizingStatus." + status.getId()).replace("${ratio}", formatter.formatValue(flowRatio)).replace("${max}", formatter.formatValue(5.0)));
                sizingResult.getSizingStatuses().add(status);
            }
        }
        return true;
    }
    
    @Override
    public final boolean isCalibrated() {
        return true;
    }
    
    @Override
    public final FluidService getCalculationState() {
        // Tables load on the first call. A load failure is logged, and a VortexModel is still
        // built from whatever the table fields hold.
        if (this.propertyTables == null) {
            try {
                this.loadTables(true);
            }
            catch (StatusException e) {
                this.logger.error("could not load the vortex data tables", e);
            }
        }
        return new VortexModel(this.interpolationTables, this.propertyTables, this.extendedTables);
    }
    
    @Override
    protected final List getTableResources() {
        final ArrayList list = new ArrayList();
        // Property tables for the calculation model, resolved the same way as the meter resources.
        list.add(this.getPackagePath().substring(1) + "optiswirl_tables.xls");
        return list;
    }
    
    @Override
    public final List getDependentAttributes() {
        final List list = new ArrayList();
        // Both absolute and gauge pressure references are listed.
        list.add(PressureReferenceType.absolute);
        list.add(PressureReferenceType.gauge);
        return list;
    }
    
    @Override
    public final AbstractNumberFormatter getSettings() {
        // A new formatter is built on each call and configured from the environment.
        final PrecisionNumberFormat precisionNumberFormat = new PrecisionNumberFormat();
        precisionNumberFormat.applyTo(this.environment);
        return precisionNumberFormat;
    }
    
    @Override
    protected final void initAttributeRanges() {
        // The superclass ranges are set up first. The pressure, temperature and dry-factor entries
        // put below replace any the superclass stored under the same keys, with bounds from
        // VortexModel constants: pressure in bar with absolute reference, temperature in °C, and
        // dry factor without a unit.
        super.initAttributeRanges();
        if (this.attributeRanges == null) {
            this.attributeRanges = new HashMap<>();
        }
        final PhysicalAttribute minPressure = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, this.resources.getUnit(UnitType.PRESS_BAR), ((Double)VortexModel.PRESSURE_RANGE.getMin()).doubleValue());
        ((PressureAttribute)minPressure).setReference(PressureReferenceType.absolute);
        // The max bound is a copy of the min bound, so it keeps the unit and pressure reference
        // and only its value changes.
        final PhysicalAttribute maxPressure = PhysicalAttributeFactory.copyAttribute(minPressure);
        maxPressure.setValue(((Double)VortexModel.PRESSURE_RANGE.getMax()).doubleValue());
        this.attributeRanges.put(PhysicalAttributeType.PRESSURE, new RangeBounds(new Range(minPressure, maxPressure), true, true));
        final PhysicalAttribute minTemperature = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.TEMPERATURE, this.resources.getUnit(UnitType.TEMP_CELSIUS), ((Double)VortexModel.TEMPERATURE_RANGE.getMin()).doubleValue());
        final PhysicalAttribute maxTemperature = PhysicalAttributeFactory.copyAttribute(minTemperature);
        maxTemperature.setValue(((Double)VortexModel.TEMPERATURE_RANGE.getMax()).doubleValue());
        this.attributeRanges.put(PhysicalAttributeType.TEMPERATURE, new RangeBounds(new Range(minTemperature, maxTemperature), true, true));
        final PhysicalAttribute minDryFactor = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DRY_FACTOR, null, ((Double)VortexModel.DRY_FACTOR_RANGE.getMin()).doubleValue());
        final PhysicalAttribute maxDryFactor = PhysicalAttributeFactory.copyAttribute(minDryFactor);
        maxDryFactor.setValue(((Double)VortexModel.DRY_FACTOR_RANGE.getMax()).doubleValue());
        this.attributeRanges.put(PhysicalAttributeType.DRY_FACTOR, new RangeBounds(new Range(minDryFactor, maxDryFactor), true, true));
    }
    
    @Override
    public final UnitConverter getUnitConverter() {
        // A new converter instance is returned on each call.
        return new CelsiusToKelvinConverter();
    }
    
    @Override
    public final LanguageResource getLanguageResource() {
        // Both language lookups use the measuring_principle bundle in this class's package, one
        // with the name key and one with the description key.
        return this.loadLanguageResource(this.getClass().getPackage().getName() + ".measuring_principle", "principle.name");
    }
    
    @Override
    public final LanguageResource getDefaultLanguageResource() {
        return this.loadLanguageResource(this.getClass().getPackage().getName() + ".measuring_principle", "principle.description");
    }
    
    @Override
    public final String getDisplayName() {
        // Builds an absolute classpath path from the package name, with dots turned into slashes,
        // followed by the image file name read from the bundle.
        final String string = ResourceBundle.getBundle(this.getClass().getPackage().getName() + ".measuring_principle").getString("principle.image");
        final String packagePath = this.getClass().getPackage().getName().replace('.', '/');
        return "/" + packagePath + '/' + string;
    }
    
    @Override
    public final RadioButtons getDisplaySettings() {
        // A new selector bound to this meter is returned on each call.
        return new CategorySelector(this);
    }
    
    @Override
    public final boolean isTemperatureCompensated() {
        return true;
    }
    
    /**
     * Builds an operating point from a flow in any unit. lowerBound holds the flow in m³/h,
     * upperBound the velocity in m/s, startValue the Reynolds number, stepValue the pressure drop
     * in bar and endValue the accuracy. The given attribute is kept as the chart x value without
     * conversion.
     */
    private FlowAttributeHolder createOperatingPointFromFlow(final FlowAttribute flowAttribute, final List list, final PhysicalAttribute physicalAttribute, final double diameter, final double density, final double viscosity, final double dischargeCoefficient, final Range reynoldsRange, final Range accuracyRange) {
        final FlowAttributeHolder flowAttributeHolder = new FlowAttributeHolder();
        flowAttributeHolder.flowAttribute = flowAttribute;
        final FlowAttribute volumeFlow = (FlowAttribute)PhysicalAttributeFactory.copyAttribute(flowAttribute);
        this.convertFlowUnit(volumeFlow, UnitType.FLOW_M3_H, FlowType.volume, list, physicalAttribute);
        flowAttributeHolder.lowerBound = volumeFlow.getValue();
        final double lowerBound = flowAttributeHolder.lowerBound;
        // Velocity is the flow per second divided by πd²/4. Example: 2.8274 m³/h in a 0.05 m bore
        // gives 4·(2.8274/3600)/(π·0.0025) ≈ 0.4 m/s.
        final double upperBound = 4.0 * (lowerBound / 3600.0) / (diameter * 3.141592653589793 * diameter);
        flowAttributeHolder.upperBound = upperBound;
        flowAttributeHolder.startValue = calculateReynolds(density, flowAttributeHolder.upperBound, viscosity, diameter);
        flowAttributeHolder.stepValue = calculatePressureDrop(dischargeCoefficient, lowerBound, density);
        // Accuracy by Reynolds band, with a 0.1 tolerance below the minimum. More than 0.1 below
        // gives 0; from there up to the maximum inclusive gives the accuracy range maximum; above
        // the maximum gives the range minimum. Example with Re range 20000 to 400000: 19999.95
        // lands in the middle band.
        if (flowAttributeHolder.startValue - (double)reynoldsRange.getMin() < -0.1) {
            flowAttributeHolder.endValue = 0.0;
        }
        else if (flowAttributeHolder.startValue - (double)reynoldsRange.getMin() >= -0.1 && flowAttributeHolder.startValue <= (double)reynoldsRange.getMax()) {
            flowAttributeHolder.endValue = (double)accuracyRange.getMax();
        }
        else {
            flowAttributeHolder.endValue = (double)accuracyRange.getMin();
        }
        return flowAttributeHolder;
    }
    
    /**
     * Builds an operating point from a Reynolds number rather than a flow. calculateVelocity gives
     * the velocity, calculateFlow divided by 1000 gives the flow in m³/h, and the chart x value is
     * converted to the unit and flow type of the given attribute. The accuracy bands match
     * createOperatingPointFromFlow.
     */
    private FlowAttributeHolder createOperatingPointFromVelocity(final double reynolds, final List list, final PhysicalAttribute physicalAttribute, final double diameter, final double density, final double viscosity, final double dischargeCoefficient, final Range reynoldsRange, final Range accuracyRange, final FlowAttribute flowAttribute) {
        final FlowAttributeHolder flowAttributeHolder = new FlowAttributeHolder();
        flowAttributeHolder.startValue = reynolds;
        final double velocity = calculateVelocity(reynolds, density, viscosity, diameter);
        flowAttributeHolder.upperBound = velocity;
        flowAttributeHolder.lowerBound = calculateFlow(velocity, diameter) / 1000.0;
        // lowerBound stays in m³/h for the pressure drop below; only the new attribute is
        // converted.
        final FlowAttribute volumeFlow = (FlowAttribute)PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE, this.resources.getUnit(UnitType.FLOW_M3_H), flowAttributeHolder.lowerBound);
        volumeFlow.setFlowType(FlowType.volume);
        this.convertFlowUnit(volumeFlow, flowAttribute.getUnit().getType(), flowAttribute.getFlowType(), list, physicalAttribute);
        flowAttributeHolder.flowAttribute = volumeFlow;
        final double lowerBound = flowAttributeHolder.lowerBound;
        flowAttributeHolder.stepValue = calculatePressureDrop(dischargeCoefficient, lowerBound, density);
        if (flowAttributeHolder.startValue - (double)reynoldsRange.getMin() < -0.1) {
            flowAttributeHolder.endValue = 0.0;
        }
        else if (flowAttributeHolder.startValue - (double)reynoldsRange.getMin() >= -0.1 && flowAttributeHolder.startValue <= (double)reynoldsRange.getMax()) {
            flowAttributeHolder.endValue = (double)accuracyRange.getMax();
        }
        else {
            flowAttributeHolder.endValue = (double)accuracyRange.getMin();
        }
        return flowAttributeHolder;
    }
    
    /**
     * Appends one point to each non-null line, all at the same flow value: velocity, plus
     * accuracy, minus accuracy (negated), pressure drop and Reynolds number.
     */
    private void addChartPoints(final FlowAttributeHolder flowAttributeHolder, final UnitChartData unitChartData) {
        if (unitChartData.primaryLine != null) {
            unitChartData.primaryLine.addPoint(new ChartData.Point(flowAttributeHolder.flowAttribute.getValue(), flowAttributeHolder.upperBound));
        }
        if (unitChartData.secondaryLine != null) {
            unitChartData.secondaryLine.addPoint(new ChartData.Point(flowAttributeHolder.flowAttribute.getValue(), flowAttributeHolder.endValue));
        }
        if (unitChartData.tertiaryLine != null) {
            unitChartData.tertiaryLine.addPoint(new ChartData.Point(flowAttributeHolder.flowAttribute.getValue(), -flowAttributeHolder.endValue));
        }
        if (unitChartData.quaternaryLine != null) {
            // The pressure drop is held in bar and converted here, with absolute reference, to the
            // unit type recorded in unitChartData before it is plotted.
            final PressureAttribute pressureAttribute = (PressureAttribute)PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, this.resources.getUnit(UnitType.PRESS_BAR), flowAttributeHolder.stepValue);
            this.convertPressureUnit(pressureAttribute, unitChartData.unitType, PressureReferenceType.absolute, unitChartData.units);
            unitChartData.quaternaryLine.addPoint(new ChartData.Point(flowAttributeHolder.flowAttribute.getValue(), pressureAttribute.getValue()));
        }
        if (unitChartData.quinaryLine != null) {
            unitChartData.quinaryLine.addPoint(new ChartData.Point(flowAttributeHolder.flowAttribute.getValue(), flowAttributeHolder.startValue));
        }
    }
}
