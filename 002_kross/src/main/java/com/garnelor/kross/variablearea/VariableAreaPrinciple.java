/*
 * Sizes variable-area flow meters for a given fluid and flow request, as a measuring-principle
 * plugin built on AbstractMeter. calculateResult first filters each meter combination by its
 * aggregate feature against the fluid's aggregate type. It then reads operating temperature,
 * pressure, density and viscosity in fixed units and branches on the combination's meterType
 * feature. A standard meter gets a fixed 1:100 flow range, and only for air or water at reference
 * conditions. A custom meter goes through customSizing, which derives an ru value from float data,
 * interpolates alpha values via lookupAlphaRu and turns them into a mass-flow range. Both paths
 * finish with checkSizing, which may raise the recommendation score, and updateSizingStatus, which
 * attaches a pressure-drop chart.
 */
package com.garnelor.kross.variablearea;

import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.ChartData.Color;
import com.garnelor.kross.core.model.lean.ChartData.Line;
import com.garnelor.kross.core.model.lean.ChartData.Point;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.model.lean.SizingStatus;
import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.sizing.AbstractMeter;
import com.garnelor.kross.sizing.GridTable;
import com.garnelor.kross.sizing.SizingLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Relies on state inherited from AbstractMeter: environment for message bundles and language
 * resources, resources for units, and interpolationTables for the alpha-ru grid tables looked up
 * by name.
 */
public final class VariableAreaPrinciple extends AbstractMeter {

    @Override
    public final MeasuringPrincipleType getMeasuringPrinciple() {
        return MeasuringPrincipleType.VARIABLE_AREA;
    }
    
    
    @Override
    public final String getDeviceName() {
        return "Variable Area";
    }
    
    /**
     * Lists the fluid properties this principle needs. Temperature, pressure, density and
     * viscosity are always included, and the compressibility factor is added only when the
     * selected fluid is a custom gas. With no fluid selected, the four base properties are
     * returned.
     */
    @Override
    public final List getValuesFor(FluidModel fluidModel) {
        List values = new ArrayList<PhysicalAttributeType>();
        values.add(PhysicalAttributeType.TEMPERATURE);
        values.add(PhysicalAttributeType.PRESSURE);
        values.add(PhysicalAttributeType.DENSITY);
        values.add(PhysicalAttributeType.VISCOSITY);
        if (fluidModel.getFluid() != null) {
            if (fluidModel.getFluid().getFluidType() == FluidType.CUSTOM_GASEOUS) {
                values.add(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
            }
        }
        return values;
    }

    @Override
    public final FluidService getCalculationState() {
        return null;
    }

    @Override
    public final UnitConverter getUnitConverter() {
        return null;
    }

    /**
     * Offers every PressureReferenceType constant, in declaration order, as a dependent attribute.
     */
    @Override
    public final List getDependentAttributes() {
        List list = new ArrayList<PressureReferenceType>();
        for (PressureReferenceType type : PressureReferenceType.values()) {
            list.add(type);
        }
        return list;
    }

    /**
     * Both language resources come from the va_principle bundle in this class's package. This
     * method uses the principle.name key and getDefaultLanguageResource uses
     * principle.description.
     */
    @Override
    public final LanguageResource getLanguageResource() {
        return loadLanguageResource(
                this.getClass().getPackage().getName()
                + ".va_principle", "principle.name");
    }

    @Override
    public final LanguageResource getDefaultLanguageResource() {
        return loadLanguageResource(
                this.getClass().getPackage().getName()
                + ".va_principle", "principle.description");
    }
    
    /**
     * Returns a resource path to the principle image rather than a text name. The file name comes
     * from the bundle's principle.image key and is prefixed by the package name turned into an
     * absolute slash-separated path, e.g. /com/garnelor/kross/variablearea/ followed by the image
     * name.
     */
    @Override
    public final String getDisplayName() {
        ResourceBundle res = ResourceBundle.getBundle(
                this.getClass().getPackage().getName() + ".va_principle");
        String iconName = res.getString("principle.image");
        String path = this.getClass().getPackage().getName().replace('.', '/');
        return "/" + path + '/' + iconName;
    }

    /**
     * The meter workbook is named relative to getPackagePath(), whose first character is dropped
     * by substring(1) before the file name is appended.
     */
    @Override
    protected final List getMeterResources() {
        ArrayList list = new ArrayList<String>();
        list.add(getPackagePath().substring(1) + "krovasys_meters.xls");
        return list;
    }

    /**
     * Uses the same location rule as getMeterResources, so the table workbook sits beside the
     * meter workbook.
     */
    @Override
    protected final List getTableResources() {
        ArrayList list = new ArrayList<String>();
        list.add(getPackagePath().substring(1) + "krovasys_tables.xls");
        return list;
    }
    
    /**
     * Returns null when the combination's aggregate does not fit the fluid, so that combination
     * yields no result; an unknown aggregate id throws instead. Otherwise builds a result with
     * score 75 and empty data, detail and status lists, then sizes it as a standard or custom
     * meter. Requires a fluid on fluidModel and a nominal flow on flowDefinition.
     */
    @Override
    protected final SizingResult calculateResult(
            FluidModel fluidModel, boolean aggregateDeterminedByMeter, SizingLevel lowestSizingLevel,
            FlowDefinition flowDefinition, Meter meter, MeterCombination combination, List results, Map buildOptions) {
        String meterType = null;
        // Aggregate id 2 accepts only liquids and id 1 only gases. For example, a combination with
        // aggregate 2 and a gaseous fluid gives null, not an error.
        long aggregateID = combination.getFeatureValue("aggregate");
        if (aggregateID == 2) {
            if (fluidModel.getFluid().getAggregateType() != AggregateType.LIQUID) {
                return null;
            }
        } else if (aggregateID == 1) {
            if (fluidModel.getFluid().getAggregateType() != AggregateType.GASEOUS) {
                return null;
            }
        } else {
            // The message names the combination as formatted with the meter's code, so the faulty
            // data can be identified.
            throw new IllegalArgumentException(
                    "unknown aggregate id=" + aggregateID + " for meter combination '" + combination.formatMeterUsing(meter, meter.getCode()));
        }
        SizingResult result = new SizingResult();
        // The score starts at 75. lowerBoundAdjust on the error branches and upperBoundAdjust in
        // checkSizing move it from here.
        result.setRecommendationScore(75);
        result.setMeterCombination(combination);
        result.setMeterShortIdentifier(combination.formatMeter(meter));
        result.setMeterShortIdentifierResultList(combination.formatMeterByKey(meter));
        // These lists must exist before any detail, chart or status is appended below or in the
        // helper methods.
        result.setResultData(new ArrayList());
        result.setResultDetails(new ArrayList());
        result.setSizingStatuses(new ArrayList());
        // fluidValues holds the fluid attributes in their entered units. It is also handed to
        // every unit conversion below as context.
        final List<PhysicalAttribute> fluidValues = getItemNames(fluidModel);
        PhysicalAttribute usedPressureReference = null;
        // The attribute behind the flow definition's norm density is later passed to flow-unit
        // conversions. It stays null when there is no norm density.
        if (flowDefinition != null && flowDefinition.getNormDensity() != null) {
            usedPressureReference = flowDefinition.getNormDensity().getPhysicalAttribute();
        }
        Double density = null, viscosity = null, temperature = null, pressure = null;
        // Each conversion acts on the object returned by copyAttribute rather than on the list
        // element itself. The results are temperature in °C, pressure in bar absolute, operational
        // density in kg/L and viscosity in mPa·s. Types without a case here, such as the
        // compressibility factor, are skipped.
        for (PhysicalAttribute fluidValue : fluidValues) {
            switch (fluidValue.getType()) {
                case TEMPERATURE: {
                    PhysicalAttribute value = PhysicalAttributeFactory.copyAttribute(fluidValue);
                    convertAttributeUnit(value, UnitType.TEMP_CELSIUS, fluidValues);
                    temperature = value.getValue();
                } break;
                case PRESSURE: {
                    PressureAttribute value = (PressureAttribute) PhysicalAttributeFactory.copyAttribute(fluidValue);
                    convertPressureUnit(value, UnitType.PRESS_BAR, PressureReferenceType.absolute, fluidValues);
                    pressure = value.getValue();
                } break;
                case DENSITY: {
                    DensityAttribute value = (DensityAttribute) PhysicalAttributeFactory.copyAttribute(fluidValue);
                    convertDensityUnit(value, UnitType.DENS_KG_L, DensityReferenceType.operational, fluidValues);
                    density = value.getValue();
                } break;
                case VISCOSITY: {
                    PhysicalAttribute value = (PhysicalAttribute) PhysicalAttributeFactory.copyAttribute(fluidValue);
                    convertAttributeUnit(value, UnitType.VISC_MPAS, fluidValues);
                    viscosity = value.getValue();
                } break;
            }
        }
        // flowAttribute keeps the nominal flow's unit and flow type, but its value becomes
        // getLargestDensity() from the flow definition. checkSizing uses the same getter as its
        // upper sizing bound.
        FlowAttribute flowAttribute = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flowDefinition.getNominalFlow().getPhysicalAttribute());
        flowAttribute.setValue(flowDefinition.getLargestDensity());
        // flowValue is the meter's standard_volume_flow result. For a standard meter it becomes
        // the top of the flow range.
        FlowAttribute flowValue = (FlowAttribute) getResultValue(
                "standard_volume_flow", results, FlowAttribute.class);
        // The meterType feature id is resolved to its item name. Only "standard" and "custom" are
        // sized below; any other name ends in an error status.
        long id = (Long) result.getMeterCombination().getFeatureValue("meterType");
        meterType = meter.findFeature("meterType").findItem(id).getName();
        boolean isStandard = "standard".equals(meterType);
        boolean standardFluid = false;
        // A fluid counts as standard only when the meter's flow unit type equals the requested one
        // and the conditions match a reference point within a small tolerance. Fluid types other
        // than AIR and WATER leave standardFluid false.
        switch (fluidModel.getFluid().getFluidType()) {
            case AIR: {
                // Air needs 20 °C ±0.001, 1.2 bar absolute ±0.0001 and 1.293e-3 kg/L ±1e-9. For
                // example, air at 20 °C and 1.013 bar fails the pressure test.
                if ((flowAttribute.getUnit().getType() == flowValue.getUnit().getType()) && (temperature >= 19.999) && (temperature <= 20.001)) {
                    if ((pressure >= 1.1999) && (pressure <= 1.2001)) {
                        if ((density >= 1.292999e-3) && (density <= 1.293001e-3)) {
                            standardFluid = true;
                        }
                    }
                }
            } break;
            case WATER: {
                if ((flowAttribute.getUnit().getType() == flowValue.getUnit().getType()) && (temperature >= 19.999) && (temperature <= 20.001)) {
                    // Water needs exactly 1 mPa·s and 1 kg/L after conversion, with no tolerance,
                    // so a converted density of 0.9982 kg/L fails.
                    if (viscosity == 1 && density == 1) {
                        standardFluid = true;
                    }
                }
            } break;
        }
        // hidden nominal flow
        SizingResultDetail d = new SizingResultDetail();
        // The nominal flow detail is marked invisible. It and the nominal size detail are added on
        // every result that gets past the aggregate filter, including the error branches below.
        result.getResultDetails().add(d);
        d.setType(SizingResultDetailType.NOMINAL_FLOW);
        d.setDetail(flowValue);
        d.setVisible(false);
        // hidden nominal size
        SizingResultDetail sizeDetail = new SizingResultDetail();
        result.getResultDetails().add(sizeDetail);
        sizeDetail.setType(SizingResultDetailType.NOMINAL_SIZE);
        // The nominal size detail holds the item name of the combination's nominal_size feature.
        long sizeID = (Long) result.getMeterCombination().getFeatureValue("nominal_size");
        sizeDetail.setDetail(meter.findFeature("nominal_size").findItem(sizeID).getName());
        if (isStandard) {
            if (standardFluid) {
                // A standard meter spans 1:100 of the table flow in the table's unit; e.g. a
                // standard_volume_flow of 250 gives a range of 2.5 to 250.
                PhysicalAttribute lowerLimit = PhysicalAttributeFactory.copyAttribute(flowValue);
                PhysicalAttribute upperLimit = PhysicalAttributeFactory.copyAttribute(flowValue);
                lowerLimit.setValue(upperLimit.getValue() * 0.01);
                SizingResultDetail detail = new SizingResultDetail();
                result.getResultDetails().add(detail);
                detail.setType(SizingResultDetailType.FLOW_RANGE);
                detail.setDetail(new Range(lowerLimit, upperLimit));
                // checkSizing must run after the FLOW_RANGE detail is added, because it looks that
                // detail up by type.
                checkSizing(result, flowDefinition);
                updateSizingStatus(flowDefinition, result, results, lowerLimit, upperLimit);
            } else {
                // A standard meter with a non-standard fluid gets an error status and a lowered
                // score, but no flow range and no chart.
                ResourceBundle res = this.environment.getMessageBundle();
                SizingStatus status = new SizingStatus();
                status.setId("standard_meter_without_standard_fluid");
                status.setSeverity(MessageSeverity.error);
                status.setMessage(res.getString("sizingStatus." + status.getId()));
                result.getSizingStatuses().add(status);
                result.setRecommendationScore(CoreUtils.lowerBoundAdjust(result.getRecommendationScore()));
            }
        } else if ("custom".equals(meterType)) {
            // customSizing always returns the result object it was given. On early exits that
            // object carries only statuses and possibly no flow range.
            result = customSizing(result, meter, flowAttribute, density, viscosity, pressure, buildOptions, results, fluidValues, usedPressureReference, fluidModel, flowDefinition);
        } else {
            // The message template's ${deviceType} placeholder is filled with the resolved name,
            // or with the text null.
            ResourceBundle res = this.environment.getMessageBundle();
            SizingStatus status = new SizingStatus();
            status.setId("unknown_device_type");
            status.setSeverity(MessageSeverity.error);
            status.setMessage(res.getString("sizingStatus." + status.getId())
                    .replace("${deviceType}", meterType == null ? "null" : meterType));
            result.getSizingStatuses().add(status);
            result.setRecommendationScore(CoreUtils.lowerBoundAdjust(result.getRecommendationScore()));
        }
        return result;
    }
    
    /**
     * Interpolates alpha from the named grid table at (ru, deltaMax), with ru on the table's x
     * axis and deltaMax on its y axis. The checks run in this order: table exists, ru within
     * recalcPolicyRange, ru within the table's x range, deltaMax within rutableRange, deltaMax
     * within the table's y range. The first failure adds one error status and returns null.
     * recalcPolicyRange and any range bound may be null, but rutableRange itself must not be.
     */
    private Double lookupAlphaRu(double deltaMax, double ru, String alphaRuTable, SizingResult result, Range recalcPolicyRange, Range rutableRange, boolean ignoreSmallRuValue) {
        GridTable table = (GridTable) this.interpolationTables.get(alphaRuTable);
        // An unknown table name gives invalid_alpha_ru_table, naming the requested table.
        if (table == null) {
            Map params = new HashMap<>();
            params.put("tableName", alphaRuTable);
            addStatus(MessageSeverity.error, result, "invalid_alpha_ru_table", params, environment.getMessageBundle());
            return null;
        }
        // Range bounds are cast to Double, so the ranges passed in must hold Double values.
        if (recalcPolicyRange != null && recalcPolicyRange.getMin() != null && ru < (Double)recalcPolicyRange.getMin()) {
            // zu kleiner ru-wert
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("ru", format.formatValue(ru));
            params.put("ruMin", format.formatValue((Number)recalcPolicyRange.getMin()));
            addStatus(MessageSeverity.error, result, "ru_too_small", params, environment.getMessageBundle());
            return null;
        }
        if (recalcPolicyRange != null && recalcPolicyRange.getMax() != null && ru > (Double)recalcPolicyRange.getMax()) {
            // zu grosser ru-wert
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("ru", format.formatValue(ru));
            params.put("ruMax", format.formatValue((Number)recalcPolicyRange.getMax()));
            addStatus(MessageSeverity.error, result, "ru_too_large", params, environment.getMessageBundle());
            return null;
        }
        // With ignoreSmallRuValue, an ru below the table is clamped to the table minimum instead
        // of failing. For example, ru 0.4 against a table starting at 1.0 is looked up at 1.0. It
        // must still have passed the recalcPolicyRange minimum, and an ru above the table always
        // fails.
        Range ruRange = table.getXRange();
        if (ru < (Double)ruRange.getMin()) {
            if (ignoreSmallRuValue) {
                ru = (Double)ruRange.getMin();
            } else {
                // ru wert ausserhalb der tabelle
                Map params = new HashMap<>();
                AbstractNumberFormatter format = getSettings();
                params.put("tableName", alphaRuTable);
                params.put("ru", format.formatValue(ru));
                params.put("ruMin", format.formatValue((Number)ruRange.getMin()));
                addStatus(MessageSeverity.error, result, "ru_smaller_than_table", params, environment.getMessageBundle());
                return null;
            }
        }
        if (ru > (Double)ruRange.getMax()) {
            // ru wert ausserhalb der tabelle
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("tableName", alphaRuTable);
            params.put("ru", format.formatValue(ru));
            params.put("ruMax", format.formatValue((Number)ruRange.getMax()));
            addStatus(MessageSeverity.error, result, "ru_largerer_than_table", params, environment.getMessageBundle());
            return null;
        }
        // These delta bounds come from the meter data, not the table, and they are checked before
        // the table's own y range.
        if (rutableRange.getMax() != null && deltaMax > (Double)rutableRange.getMax()) {
            // zu grosser delta-max wert
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("delta", format.formatValue(deltaMax));
            params.put("deltaMax", format.formatValue((Number)rutableRange.getMax()));
            addStatus(MessageSeverity.error, result, "delta_too_large", params, environment.getMessageBundle());
            return null;
        }
        if (rutableRange.getMin() != null && deltaMax < (Double)rutableRange.getMin()) {
            // zu kleiner delta-max wert
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("delta", format.formatValue(deltaMax));
            params.put("deltaMin", format.formatValue((Number)rutableRange.getMin()));
            addStatus(MessageSeverity.error, result, "delta_too_small", params, environment.getMessageBundle());
            return null;
        }
        // Deltas that pass the meter bounds can still fall outside the table's y axis.
        Range deltaRange = table.getYRange();
        if (deltaMax < (Double)deltaRange.getMin()) {
            // delta-max wert ausserhalb der tabelle
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("tableName", alphaRuTable);
            params.put("delta", format.formatValue(deltaMax));
            params.put("deltaMin", format.formatValue((Number)deltaRange.getMin()));
            addStatus(MessageSeverity.error, result, "delta_smaller_than_table", params, environment.getMessageBundle());
            return null;
        }
        if (deltaMax > (Double)deltaRange.getMax()) {
            // delta-max wert ausserhalb der tabelle
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("tableName", alphaRuTable);
            params.put("delta", format.formatValue(deltaMax));
            params.put("deltaMax", format.formatValue((Number)deltaRange.getMax()));
            addStatus(MessageSeverity.error, result, "delta_larger_than_table", params, environment.getMessageBundle());
            return null;
        }
        // A result of 0 passes through here unchanged; customSizing checks for it after each call.
        return table.interpolate(ru, deltaMax);
    }
    
    /**
     * Returns the product of its three arguments divided by 0.0887. customSizing passes alpha, B
     * and the float diameter in mm, and treats the result as kg/h. For example, 1.0 × 2.0 × 10.0 /
     * 0.0887 ≈ 225.5.
     */
    private static double computeVolumeFlow(
            double componentVolume, double componentDensity,
            double fluidDensity) {
        return componentVolume * fluidDensity * componentDensity / 0.0887;
    }
    
    /**
     * Sizes a custom meter from its float: mass in g, density in kg/L and diameter in mm. These
     * come from the meter data, or from the build options when use_custom_float is true. A missing
     * float value or a failed alpha lookup adds a status and returns before any flow range exists.
     * Otherwise it adds the FLOW_RANGE detail, then warnings for temperature, damping and pressure
     * and an error for density, then scores the fit and adds the chart.
     */
    private SizingResult customSizing(
            SizingResult result, Meter meter, FlowAttribute QNValue,
            double density, double viscosity, double pressure,
            Map buildOptions, List results, List<PhysicalAttribute> fluidValues,
            PhysicalAttribute usedPressureReference, FluidModel fluidModel,
            FlowDefinition flowDef) {
        ResourceBundle res = this.environment.getMessageBundle();
        // recalc values
        Double floatMass = null, floatDensity = null, floatDiameter = null;
        Boolean recalc = false;
        Boolean ignoreSmallRuValue = false;
        // Each flag takes effect only when its option is a Boolean; any other type or absence
        // leaves it false.
        if (buildOptions != null) {
            Object b = buildOptions.get("use_custom_float");
            if ((b != null) && (b instanceof Boolean)) {
                recalc = (Boolean) b;
            }
            Object i = buildOptions.get("override_ru_table_min");
            if ((i != null) && (i instanceof Boolean)) {
                ignoreSmallRuValue = (Boolean) i;
            }
        }
        // Meter-data path: the three float attributes are required in the order mass, density,
        // diameter. The first missing one ends sizing with requireMeterAttribute's status.
        if (!recalc) {
            // floatMass, floatDensity, floatDiameter
            PhysicalAttribute floatMassAttr = (PhysicalAttribute) getResultValue("float_mass", results, PhysicalAttribute.class);
            DensityAttribute floatDensityAttr = (DensityAttribute) getResultValue("float_density", results, PhysicalAttribute.class);
            PhysicalAttribute floatDiameterAttr = (PhysicalAttribute) getResultValue("float_diameter", results, PhysicalAttribute.class);
            if (!requireMeterAttribute(floatMassAttr, result, "float_mass", meter, res)) {
                return result;
            }
            if (!requireMeterAttribute(floatDensityAttr, result, "float_density", meter, res)) {
                return result;
            }
            if (!requireMeterAttribute(floatDiameterAttr, result, "float_diameter", meter, res)) {
                return result;
            }
            // The units are normalized to g, operational kg/L and mm, the same units the
            // custom-float branch uses.
            convertAttributeUnit(floatMassAttr, UnitType.MASS_G, fluidValues);
            floatMass = floatMassAttr.getValue();
            convertDensityUnit(floatDensityAttr, UnitType.DENS_KG_L, DensityReferenceType.operational, fluidValues);
            floatDensity = floatDensityAttr.getValue();
            convertAttributeUnit(floatDiameterAttr, UnitType.LENGTH_MM, fluidValues);
            floatDiameter = floatDiameterAttr.getValue();
        } else {
            // Custom-float path: each option is used only if it is a PhysicalAttribute, and it is
            // converted through copyAttribute's result. A missing or wrongly typed option leaves
            // its value null, and requireMeterParameter then stops sizing.
            PhysicalAttribute floatMassAttr = null;
            DensityAttribute floatDensityAttr = null;
            PhysicalAttribute floatDiameterAttr = null;
            if (buildOptions != null) {
                Object value;
                value = buildOptions.get("float_mass");
                if ((value != null) && (value instanceof PhysicalAttribute)) {
                    floatMassAttr = (PhysicalAttribute) value;
                    floatMassAttr = PhysicalAttributeFactory.copyAttribute(floatMassAttr);
                    convertAttributeUnit(floatMassAttr, UnitType.MASS_G, fluidValues);
                    floatMass = floatMassAttr.getValue();
                }
                value = buildOptions.get("float_density");
                if ((value != null) && (value instanceof PhysicalAttribute)) {
                    floatDensityAttr = (DensityAttribute) PhysicalAttributeFactory.copyAttribute((PhysicalAttribute) value);
                    convertDensityUnit(floatDensityAttr, UnitType.DENS_KG_L, DensityReferenceType.operational, fluidValues);
                    floatDensity = floatDensityAttr.getValue();
                }
                value = buildOptions.get("float_diameter");
                if ((value != null) && (value instanceof PhysicalAttribute)) {
                    floatDiameterAttr = (PhysicalAttribute) value;
                    floatDiameterAttr = PhysicalAttributeFactory.copyAttribute(floatDiameterAttr);
                    convertAttributeUnit(floatDiameterAttr, UnitType.LENGTH_MM, fluidValues);
                    floatDiameter = floatDiameterAttr.getValue();
                }
            }
            if (!requireMeterParameter(floatMass, result, "float_mass", meter, res)) {
                return result;
            }
            if (!requireMeterParameter(floatDensity, result, "float_density", meter, res)) {
                return result;
            }
            if (!requireMeterParameter(floatDiameter, result, "float_diameter", meter, res)) {
                return result;
            }
        }
        // compute ru-value
        double B = Math.sqrt(floatMass * (1.0 - density / floatDensity) * density);
        // ru = viscosity in mPa·s × 0.319 / B. With 1 mPa·s and the B above, ru ≈ 0.319 / 2.958 ≈
        // 0.108.
        double ru = viscosity * 0.319 / B;
        // collect table values
        Range ruRange = (Range) getResultValue("ru_limits", results, Range.class);
        Double deltaMax_lowerLimit, deltaMax_upperLimit, deltaMin;
        deltaMax_lowerLimit = (Double) getResultValue("delta_max_min", results, Double.class);
        deltaMax_upperLimit = (Double) getResultValue("delta_max_max", results, Double.class);
        deltaMin = (Double) getResultValue("delta_min", results, Double.class);
        // The accepted delta range runs from delta_min to delta_max_max, so all three lookups must
        // lie inside it.
        Range deltaMaxRange = new Range(deltaMin, deltaMax_upperLimit);
        String alphaTableID = (String) getResultValue("alpha_ru_table", results, String.class);
        // interpolate alpha-values
        Double alpha_1 = lookupAlphaRu(deltaMax_lowerLimit, ru, alphaTableID, result, ruRange, deltaMaxRange, ignoreSmallRuValue);
        if (alpha_1 == null) {
            return result;
        }
        // An interpolated alpha of exactly 0 is reported as no_alpha_ru_data, naming the table,
        // delta and ru, and sizing stops.
        if (alpha_1 == 0) {
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("tableName", alphaTableID);
            params.put("delta", format.formatValue(deltaMax_lowerLimit));
            params.put("ru", format.formatValue(ru));
            addStatus(MessageSeverity.error, result, "no_alpha_ru_data", params, environment.getMessageBundle());
            return result;
        }
        // The lookup at delta_max_max yields alpha_2, which sets the top of the measuring range.
        Double alpha_2 = lookupAlphaRu(deltaMax_upperLimit, ru, alphaTableID, result, ruRange, deltaMaxRange, ignoreSmallRuValue);
        if (alpha_2 == null) {
            return result;
        }
        if (alpha_2 == 0) {
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("tableName", alphaTableID);
            params.put("delta", format.formatValue(deltaMax_upperLimit));
            params.put("ru", format.formatValue(ru));
            addStatus(MessageSeverity.error, result, "no_alpha_ru_data", params, environment.getMessageBundle());
            return result;
        }
        // The lookup at delta_min yields alpha_min, which sets the bottom of the measuring range.
        Double alpha_min = lookupAlphaRu(deltaMin, ru, alphaTableID, result, ruRange, deltaMaxRange, ignoreSmallRuValue);
        if (alpha_min == null) {
            return result;
        }
        if (alpha_min == 0) {
            Map params = new HashMap<>();
            AbstractNumberFormatter format = getSettings();
            params.put("tableName", alphaTableID);
            params.put("delta", format.formatValue(deltaMin));
            params.put("ru", format.formatValue(ru));
            addStatus(MessageSeverity.error, result, "no_alpha_ru_data", params, environment.getMessageBundle());
            return result;
        }
        // compute volume flow lower limit
        double flow_volume_min = VariableAreaPrinciple.computeVolumeFlow(alpha_min, B, floatDiameter);
        // compute volume flow upper limit
        double flow_volume_max = VariableAreaPrinciple.computeVolumeFlow(alpha_2, B, floatDiameter);
        // measuring range
        FlowAttribute lowerLimit = (FlowAttribute) PhysicalAttributeFactory.createAttributeWithUnit(
                PhysicalAttributeType.FLOW_RATE, resources.getUnit(UnitType.FLOW_KG_H), flow_volume_min);
        // Both limits start as mass flow in kg/h, the unit the computeVolumeFlow result is taken
        // to be in.
        lowerLimit.setFlowType(FlowType.mass);
        FlowAttribute upperLimit = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(lowerLimit);
        upperLimit.setValue(flow_volume_max);
        upperLimit.setFlowType(FlowType.mass);
        // Converting both limits to the requested flow's unit and flow type lets checkSizing and
        // the chart compare them directly with the request. Fluid values and the norm-density
        // attribute serve as conversion context.
        convertFlowUnit(lowerLimit, QNValue.getUnit().getType(), QNValue.getFlowType(), fluidValues, usedPressureReference);
        convertFlowUnit(upperLimit, QNValue.getUnit().getType(), QNValue.getFlowType(), fluidValues, usedPressureReference);
        SizingResultDetail detail = new SizingResultDetail();
        // The flow range is added before the limit checks, so it stays on the result even if the
        // damping-limit check below returns early.
        result.getResultDetails().add(detail);
        detail.setType(SizingResultDetailType.FLOW_RANGE);
        detail.setDetail(new Range(lowerLimit, upperLimit));
        //<editor-fold defaultstate="collapsed" desc="check temperature limits">
        Range temperature_min = (Range) getResultValue("temperature_min", results, Range.class);
        Range temperature_max = (Range) getResultValue("temperature_max", results, Range.class);
        Range pressure_max = (Range) getResultValue("pressure_max", results, Range.class);
        Double min_pressure_factor = (Double) getResultValue("min_pressure_factor", results, Double.class);
        PressureAttribute pressure_drop = (PressureAttribute) getResultValue("pressure_drop", results, PhysicalAttribute.class);
        // damping_type must name a RecalcPolicy constant, because valueOf throws on null or an
        // unknown name. The temperature and pressure limit ranges may be absent, which skips their
        // checks.
        RecalcPolicy damping_type = RecalcPolicy.valueOf((String) getResultValue("damping_type", results, String.class));
        Double damping_limit = null;
        // Only the calculate policy needs a damping limit. It is normalized to mbar absolute, and
        // a missing one ends sizing after the flow range was already added.
        if (damping_type == RecalcPolicy.calculate) {
            PressureAttribute dampingLimitAttr = (PressureAttribute) getResultValue("damping_limit", results, PhysicalAttribute.class);
            if (!requireMeterAttribute(dampingLimitAttr, result, "damping_limit", meter, res)) {
                return result;
            }
            convertPressureUnit(dampingLimitAttr, UnitType.PRESS_MBAR, PressureReferenceType.absolute, fluidValues);
            damping_limit = dampingLimitAttr.getValue();
        }
        PhysicalAttribute fluidTemperature = null;
        PressureAttribute fluidPressure = null;
        // The entered temperature and pressure stay unconverted; the limits are converted to their
        // units instead, so warnings show values as entered. If a type occurs twice, the last
        // entry wins.
        for (PhysicalAttribute fluidValue : fluidValues) {
            switch (fluidValue.getType()) {
                case TEMPERATURE: {
                    fluidTemperature = fluidValue;
                } break;
                case PRESSURE: {
                    fluidPressure = (PressureAttribute) fluidValue;
                } break;
            }
        }
        // Below temperature_min's min warns temperature_too_low and skips the second check.
        // Otherwise, a temperature still below its max warns temperature_possibly_too_low. For
        // example, with limits −20 and 0 °C, a 10 °C fluid gets no warning and −5 °C gets only
        // possibly_too_low.
        if (temperature_min != null) {
            boolean error = false;
            if (temperature_min.getMin() != null) {
                // check min temperature limit
                PhysicalAttribute min = PhysicalAttributeFactory.copyAttribute(
                        (PhysicalAttribute) temperature_min.getMin());
                // Requires a TEMPERATURE entry in fluidValues whenever a temperature limit is set.
                convertAttributeUnit(min, fluidTemperature.getUnit().getType(), fluidValues);
                if (fluidTemperature.getValue() < min.getValue()) {
                    error = true;
                    Map params = new HashMap<>();
                    PhysicalAttributeType measure = PhysicalAttributeType.TEMPERATURE;
                    AbstractNumberFormatter format = getSettings();
                    params.put("value", format.formatValue(fluidTemperature.getValue()));
                    params.put("limit", format.formatValue(min.getValue()));
                    params.put("unit", resources.toFatUnit(min.getUnit()).getName());
                    addStatus(MessageSeverity.warning, result, "temperature_too_low", params, res);
                }
            }
            if (!error) {
                if (temperature_min.getMax() != null) {
                    // check max temperature limit
                    PhysicalAttribute max = PhysicalAttributeFactory.copyAttribute(
                            (PhysicalAttribute) temperature_min.getMax());
                    convertAttributeUnit(max, fluidTemperature.getUnit().getType(), fluidValues);
                    if (fluidTemperature.getValue() < max.getValue()) {
                        Map params = new HashMap<>();
                        PhysicalAttributeType measure = PhysicalAttributeType.TEMPERATURE;
                        AbstractNumberFormatter format = getSettings();
                        params.put("value", format.formatValue(fluidTemperature.getValue()));
                        params.put("limit", format.formatValue(max.getValue()));
                        params.put("unit", resources.toFatUnit(max.getUnit()).getName());
                        addStatus(MessageSeverity.warning, result, "temperature_possibly_too_low", params, res);
                    }
                }
            }
        }
        // Above temperature_max's max warns temperature_too_high and skips the second check.
        // Otherwise, a temperature above its min warns temperature_possibly_too_high. For example,
        // with limits 100 and 120 °C, 130 °C gives only too_high and 110 °C gives
        // possibly_too_high.
        if (temperature_max != null) {
            boolean error = false;
            if (temperature_max.getMax() != null) {
                // check max temperature limit
                PhysicalAttribute max = PhysicalAttributeFactory.copyAttribute(
                        (PhysicalAttribute) temperature_max.getMax());
                convertAttributeUnit(max, fluidTemperature.getUnit().getType(), fluidValues);
                if (fluidTemperature.getValue() > max.getValue()) {
                    error = true;
                    Map params = new HashMap<>();
                    PhysicalAttributeType measure = PhysicalAttributeType.TEMPERATURE;
                    AbstractNumberFormatter format = getSettings();
                    params.put("value", format.formatValue(fluidTemperature.getValue()));
                    params.put("limit", format.formatValue(max.getValue()));
                    params.put("unit", resources.toFatUnit(max.getUnit()).getName());
                    addStatus(MessageSeverity.warning, result, "temperature_too_high", params, res);
                }
            }
            if (!error) {
                if (temperature_max.getMin() != null) {
                    // check min temperature limit
                    PhysicalAttribute min = PhysicalAttributeFactory.copyAttribute(
                            (PhysicalAttribute) temperature_max.getMin());
                    convertAttributeUnit(min, fluidTemperature.getUnit().getType(), fluidValues);
                    if (fluidTemperature.getValue() > min.getValue()) {
                        Map params = new HashMap<>();
                        PhysicalAttributeType measure = PhysicalAttributeType.TEMPERATURE;
                        AbstractNumberFormatter format = getSettings();
                        params.put("value", format.formatValue(fluidTemperature.getValue()));
                        params.put("limit", format.formatValue(min.getValue()));
                        params.put("unit", resources.toFatUnit(min.getUnit()).getName());
                        addStatus(MessageSeverity.warning, result, "temperature_possibly_too_high", params, res);
                    }
                }
            }
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="check pressure compensated">
        double treshold = 1e-05;
        // Pb_plus_Pv is the fluid pressure in mbar absolute. It is compared with
        // damping_limit, which is in mbar absolute.
        PressureAttribute pressureBackup = (PressureAttribute) PhysicalAttributeFactory.copyAttribute(fluidPressure);
        convertPressureUnit(pressureBackup, UnitType.PRESS_MBAR, PressureReferenceType.absolute, fluidValues);
        double Pb_plus_Pv = pressureBackup.getValue();
        PressureAttribute dropBackup = (PressureAttribute) PhysicalAttributeFactory.copyAttribute(pressure_drop);
        // The drop is read in bar so it matches the bar-absolute unit minPressure is set in below.
        // pressure_drop must be present at this point.
        convertPressureUnit(dropBackup, UnitType.PRESS_BAR, PressureReferenceType.absolute, fluidValues);
        double adaptedDrop = dropBackup.getValue();
        // The always policy warns unconditionally. The calculate policy warns only when the
        // operating pressure is below damping_limit, e.g. 800 mbar against a 1000 mbar limit, and
        // reports the limit converted to the entered pressure unit. Other policies add nothing.
        if (damping_type == RecalcPolicy.always) {
            addStatus(MessageSeverity.warning, result, "damping_required", (Map) null, res);
        } else if (damping_type == RecalcPolicy.calculate) {
            if (Pb_plus_Pv < damping_limit) {
                Map params = new HashMap<>();
                PhysicalAttributeType measure = PhysicalAttributeType.PRESSURE;
                AbstractNumberFormatter format = getSettings();
                PressureAttribute dampingLimitPressure = (PressureAttribute) PhysicalAttributeFactory.createAttributeWithUnit(
                        PhysicalAttributeType.PRESSURE, resources.getUnit(UnitType.PRESS_MBAR), damping_limit);
                convertPressureUnit(dampingLimitPressure, fluidPressure.getUnit().getType(), PressureReferenceType.absolute, fluidValues);
                params.put("value", format.formatValue(fluidPressure.getValue()));
                params.put("limit", format.formatValue(dampingLimitPressure.getValue()));
                params.put("unit", resources.toFatUnit(fluidPressure.getUnit()).getName());
                addStatus(MessageSeverity.warning, result, "damping_required_with_limit", params, res);
            }
        }
        // air at 1.013 bar, or at 1.2 bar on the DK 46 / DK 47 / DK 800 meters, skips the pressure check
        boolean checkPressure = false;
        if (fluidModel.getFluid().getAggregateType() == AggregateType.LIQUID) {
            checkPressure = true;
        } else if (fluidModel.getFluid().getFluidType() != FluidType.AIR) {
            checkPressure = true;
        } else if (Math.abs(pressure - 1.013) > treshold) {
            if (Math.abs(pressure - 1.2) > treshold) {
                checkPressure = true;
            } else {
                if (!(meter.getId().equals("va_dk46") || meter.getId().equals("va_dk47") || meter.getId().equals("va_dk800"))) {
                    checkPressure = true;
                }
            }
        }
        if (checkPressure) {
            // The minimum pressure is adaptedDrop × min_pressure_factor in bar absolute; the first
            // conversion only fixes that unit and reference before setValue overwrites the value.
            // The result is then expressed in the entered unit and reference. For example, a 0.05
            // bar drop with factor 2 requires 0.1 bar. min_pressure_factor must be present.
            PressureAttribute minPressure = (PressureAttribute) PhysicalAttributeFactory.copyAttribute(fluidPressure);
            convertPressureUnit(minPressure, UnitType.PRESS_BAR, PressureReferenceType.absolute, fluidValues);
            minPressure.setValue(adaptedDrop * min_pressure_factor);
            convertPressureUnit(minPressure, fluidPressure.getUnit().getType(), fluidPressure.getReference(), fluidValues);
            // The comparison runs in the entered unit and reference, so 0.08 bar against the 0.1
            // bar minimum warns pressure_too_low.
            if (fluidPressure.getValue() < minPressure.getValue()) {
                Map params = new HashMap<>();
                PhysicalAttributeType measure = PhysicalAttributeType.PRESSURE;
                AbstractNumberFormatter format = getSettings();
                params.put("value", format.formatValue(fluidPressure.getValue()));
                params.put("limit", format.formatValue(minPressure.getValue()));
                params.put("unit", resources.toFatUnit(fluidPressure.getUnit()).getName());
                addStatus(MessageSeverity.warning, result, "pressure_too_low", params, res);
            }
            // Above pressure_max's max warns pressure_too_high and skips the second check.
            // Otherwise, a pressure above its min warns pressure_possibly_too_high. Both bounds
            // are converted to the entered unit and reference first.
            if (pressure_max != null) {
                boolean error = false;
                if (pressure_max.getMax() != null) {
                    // check max pressure limit
                    PressureAttribute max = (PressureAttribute) PhysicalAttributeFactory.copyAttribute(
                            (PhysicalAttribute) pressure_max.getMax());
                    convertPressureUnit(max, fluidPressure.getUnit().getType(), fluidPressure.getReference(), fluidValues);
                    if (fluidPressure.getValue() > max.getValue()) {
                        error = true;
                        Map params = new HashMap<>();
                        PhysicalAttributeType measure = PhysicalAttributeType.PRESSURE;
                        AbstractNumberFormatter format = getSettings();
                        params.put("value", format.formatValue(fluidPressure.getValue()));
                        params.put("limit", format.formatValue(max.getValue()));
                        params.put("unit", resources.toFatUnit(fluidPressure.getUnit()).getName());
                        addStatus(MessageSeverity.warning, result, "pressure_too_high", params, res);
                    }
                }
                if (!error) {
                    if (pressure_max.getMin() != null) {
                        // check min pressure limit
                        PressureAttribute min = (PressureAttribute) PhysicalAttributeFactory.copyAttribute(
                                (PhysicalAttribute) pressure_max.getMin());
                        convertPressureUnit(min, fluidPressure.getUnit().getType(), fluidPressure.getReference(), fluidValues);
                        if (fluidPressure.getValue() > min.getValue()) {
                            Map params = new HashMap<>();
                            PhysicalAttributeType measure = PhysicalAttributeType.PRESSURE;
                            AbstractNumberFormatter format = getSettings();
                            params.put("value", format.formatValue(fluidPressure.getValue()));
                            params.put("limit", format.formatValue(min.getValue()));
                            params.put("unit", resources.toFatUnit(fluidPressure.getUnit()).getName());
                            addStatus(MessageSeverity.warning, result, "pressure_possibly_too_high", params, res);
                        }
                    }
                }
            }
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="check density limits">
        double densityLimit = density + 0.5;
        // The float must be at least 0.5 kg/L denser than the fluid. For example, fluid 1.0 and
        // float 1.4 kg/L give an error reported with the fluid density and the 1.5 limit. Unlike
        // the checks above, this adds an error, not a warning.
        if (floatDensity < densityLimit) {
            Map params = new HashMap<>();
            PhysicalAttributeType measure = PhysicalAttributeType.DENSITY;
            AbstractNumberFormatter format = getSettings();
            params.put("value", format.formatValue(density));
            params.put("limit", format.formatValue(densityLimit));
            // The message unit is kg/L, the unit both densities were converted to.
            params.put("unit", resources.toFatUnit(resources.getUnit(UnitType.DENS_KG_L)).getName());
            addStatus(MessageSeverity.error, result, "density_too_high", params, res);
        }
        //</editor-fold>
        checkSizing(result, flowDef);
        // Scoring and the chart still run after the warnings and the density error above;
        // checkSizing decides from the current score whether to raise it.
        updateSizingStatus(flowDef, result, results, lowerLimit, upperLimit);
        return result;
    }
    
    /**
     * Raises the score with upperBoundAdjust when the measuring range covers the request. The
     * range minimum must be at or below the sizing minimum, and its maximum at or above
     * getLargestDensity(). The sizing minimum is the flow range's min if set, else a tenth of the
     * maximum; e.g. a maximum of 300 needs a range reaching down to 30. Does nothing unless
     * isAboveFifty holds for the current score, and it requires a FLOW_RANGE detail.
     */
    private static void checkSizing(SizingResult result, FlowDefinition flowDef) {
        if (!CoreUtils.isAboveFifty(result.getRecommendationScore())) {
            return;
        }
        Range sizing = new Range();
        sizing.setMax(flowDef.getLargestDensity());
        if (flowDef.getFlowRange() != null && flowDef.getFlowRange().getMin() != null) {
            sizing.setMin(flowDef.getFlowRange().getMin());
        } else {
            // default sizing
            sizing.setMin((Double)sizing.getMax() / 10.0);
        }
        SizingResultDetail flowRange = result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE);
        Range measuringRange = (Range) flowRange.getDetail();
        // The range ends are compared by raw value, so they must already be in the requested unit.
        // customSizing converts them, and the standard path sets standardFluid only when the unit
        // types match.
        boolean fits = (((PhysicalAttribute)measuringRange.getMin()).getValue() <= (Double)sizing.getMin());
        fits = fits && (((PhysicalAttribute)measuringRange.getMax()).getValue() >= (Double)sizing.getMax());
        if (fits) {
            result.setRecommendationScore(CoreUtils.upperBoundAdjust(result.getRecommendationScore()));
        }
    }
    
    /**
     * Adds a pressure-drop chart to the result data: a flat line at the meter's pressure drop over
     * axis ticks across the measuring range. Returns without a chart when the meter has no
     * pressure_drop. The requested minimum, nominal and maximum flows are passed to tick
     * selection, which is asked for 5 ticks.
     */
    private void updateSizingStatus(FlowDefinition flowDef, SizingResult result, List results, PhysicalAttribute lowerLimit, PhysicalAttribute upperLimit) {
        //<editor-fold defaultstate="collapsed" desc="update sizing status table">
        PressureAttribute pressure_drop = (PressureAttribute) getResultValue("pressure_drop", results, PhysicalAttribute.class);
        if (pressure_drop == null) {
            return;
        }
        try {
            // The drop is converted to mbar absolute without fluid values as context. A failure is
            // printed and ignored, and charting continues with whatever unit pressure_drop then
            // holds; the axis label shows that unit.
            convertPressureUnit(pressure_drop, UnitType.PRESS_MBAR, PressureReferenceType.absolute, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // build flow values
        List<Double> flowValues = new ArrayList<Double>();
        // getFlowRange() may be null here, as in checkSizing. The list holds the
        // requested minimum, nominal and maximum flow, in that order, skipping absent bounds.
        if (flowDef.getFlowRange() != null && flowDef.getFlowRange().getMin() != null) {
            flowValues.add((Double) flowDef.getFlowRange().getMin());
        }
        // The nominal flow is always included, so the list is never empty.
        flowValues.add(flowDef.getNominalFlow().getPhysicalAttribute().getValue());
        if (flowDef.getFlowRange() != null && flowDef.getFlowRange().getMax() != null) {
            flowValues.add((Double) flowDef.getFlowRange().getMax());
        }
        // select chart ticks within the measuring range
        List<Double> ticks = createAxisTicks(new Range(lowerLimit.getValue(), upperLimit.getValue()), flowValues, 5);
        // build chart
        FatUnit pressureUnit = resources.toFatUnit(pressure_drop.getUnit());
        // The title and the y label share the chart.pressureDrop resource. The label template
        // appends the pressure unit name, e.g. "${0} [mbar]" after a successful conversion.
        LanguageResource chartTitle = this.environment.getResource("chart.pressureDrop");
        LanguageResource rangeLabel = this.environment.getResources(Arrays.asList("chart.pressureDrop"), "${0} [" + pressureUnit.getName() + "]");
        FatUnit flowUnit = resources.toFatUnit(lowerLimit.getUnit());
        LanguageResource domainLabel = null;
        // Norm-volume requests with a norm condition add the chart.flowNorm text and the condition
        // name to the x label. All others show the flow rate with the unit of lowerLimit.
        if ((((FlowAttribute)flowDef.getNominalFlow().getPhysicalAttribute()).getFlowType() == FlowType.norm_volume) && (flowDef.getNormCondition() != null)) {
            domainLabel = this.environment.getResources(Arrays.asList("chart.flowRate", "chart.flowNorm"), "${0} [" + flowUnit.getName() + "] (" + flowDef.getNormCondition().getName() + ")");
        } else {
            domainLabel = this.environment.getResources(Arrays.asList("chart.flowRate"), "${0} [" + flowUnit.getName() + "]");
        }
        // draw line
        Color lineColor = ChartColors.fromChartColor(ChartColors.blue);
        ChartData svg = new ChartData();
        Line line = new ChartData.Line(rangeLabel, lineColor);
        svg.addLine(line);
        svg.setChartTitle(chartTitle);
        svg.setDomainLabel(domainLabel);
        svg.setRangeLabel(rangeLabel);
        svg.setYValueType(PhysicalAttributeType.PRESSURE);
        // The y range is 0 to twice the drop, which places the constant line at mid-height; e.g. a
        // 40 mbar drop gives 0 to 80.
        svg.setRangeLimits(new Range(0.0, pressure_drop.getValue() * 2.0));
        // The chart is attached to the result before its points exist, and the line is filled in
        // afterwards.
        AnchorPair chart = new AnchorPair(chartTitle, svg);
        result.getResultData().add(chart);
        // One FlowAttribute is reused for every tick. Each point pairs a tick's flow with the same
        // pressure-drop value.
        FlowAttribute flowValue = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(lowerLimit);
        for (int i = 0; i < ticks.size(); i++) {
            flowValue.setValue(ticks.get(i));
            line.addPoint(new Point(flowValue.getValue(), pressure_drop.getValue()));
        }
        //</editor-fold>
    }
    
}
