/*
 * Converts physical values between the units a subclass registers, always passing through one base
 * unit per attribute type. loadUnits, called from the constructor, fills the shared lists and
 * maps; the constructor then prunes invisible units from the per-aggregate lookup. convertValue
 * maps a value into base units and fromBaseValue maps it back out; convertAttribute and
 * combineAttributes build on that pair and add pressure and density reference offsets.
 * combineFlowAttributes routes flows of different flow types through a mass flow. Density
 * reference shifts use temperature, pressure and compressibility from the caller's input data,
 * with norm conditions from an optional provider.
 */
package com.garnelor.kross.chain;

import com.garnelor.kross.core.NormConditionHolder;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.LinearUnit;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.status.UnitNotSupportedStatus;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.AttributeLookup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every public operation reads the collections filled by loadUnits. A unit's linear factor and
 * offset lead into the base unit that unitsByAttributeType names for its attribute type. Status
 * exceptions are rethrown unchecked through sneakyThrow.
 */
public abstract class AbstractUnitConverter implements NormConditionHolder,
        UnitConverter, Serializable {
    
    private static final Logger logger = LoggerFactory.getLogger(AbstractUnitConverter.class);
    
    /**
     * Every known Unit. getUnit and getCompatibleUnits search it, and the visibility pruning in
     * the constructor leaves it untouched.
     */
    protected final List units = new ArrayList();
    /**
     * FatUnit wrappers. toFatUnit and parseUnit look them up, and toFatUnit depends on a plain
     * Unit comparing equal to its wrapper.
     */
    protected final List fatUnits = new ArrayList();
    /**
     * Maps each PhysicalAttributeType to the base Unit that convertAttribute writes into its
     * result; a type with no entry makes convertAttribute return null.
     */
    protected final Map unitsByAttributeType = new HashMap();
    /**
     * Holds one inner map for each AggregateType from the start, keyed by attribute type, with
     * lists that keep only visible units once construction ends.
     */
    protected final Map<AggregateType, Map<PhysicalAttributeType, List<Unit>>> unitsByAggregateType = new HashMap();
    /**
     * Lists flow units per FlowType. getFlowUnitsFor and getFlowTypeOf read it, and the visibility
     * filter does not apply to it.
     */
    protected final Map<FlowType, List<Unit>> unitsByFlowType;
    /**
     * Supplies the norm condition that densityReferenceAdjustment uses when normConditionsEnabled
     * is set; null means getNormCondition returns null.
     */
    private NormConditionHolder normConditionProvider;
    /**
     * When true, density reference shifts take the norm temperature and pressure from the provider
     * instead of the built-in 273.15 K and 1.01325 bar.
     */
    private boolean normConditionsEnabled;
    
    public AbstractUnitConverter() {
        super();
        AggregateType[] aggregateTypes = AggregateType.values();
        int length = aggregateTypes.length;
        
        for(int index = 0; index < length; ++index) {
            AggregateType aggregateType = aggregateTypes[index];
            this.unitsByAggregateType.put(aggregateType, new HashMap());
        }
        
        this.unitsByFlowType = new HashMap();
        // The maps must exist before this call, because the subclass's loadUnits adds into them;
        // the pruning below then works on whatever it registered.
        this.loadUnits();
        // drop all units whose type is not visible
        Iterator aggregateIterator = this.unitsByAggregateType.values().iterator();
        
        while(aggregateIterator.hasNext()) {
            Map unitsByPhysicalAttributeType = (Map)aggregateIterator.next();
            Iterator listIterator = unitsByPhysicalAttributeType.values().iterator();
            
            while(listIterator.hasNext()) {
                List list = (List)listIterator.next();
                List listCopy = list;
                if(list != null) {
                    // Walking from the end keeps the indices still to be visited valid after
                    // remove(i) shifts the later elements left.
                    for(int i = listCopy.size() - 1; i >= 0; --i) {
                        if(!((Unit)listCopy.get(i)).getType().visible) {
                            listCopy.remove(i);
                        }
                    }
                }
            }
        }
        
        // Norm-condition lookup starts disabled until setDebugMode(true) turns it on.
        this.normConditionsEnabled = false;
    }
    
    /**
     * Subclasses fill units, fatUnits, unitsByAttributeType, unitsByFlowType and the inner maps of
     * unitsByAggregateType. The call runs inside this class's constructor.
     */
    protected abstract void loadUnits();
    
    @Override
    public final List getUnitsFor(PhysicalAttributeType physicalAttributeType, AggregateType aggregateType) {
        // A null aggregate fails fast. A physical attribute type with no list yields null, not an
        // empty list.
        if(aggregateType == null) {
            throw new RuntimeException("aggregateType must not be null");
        }
        Map unitsByPhysicalAttributeType = (Map)this.unitsByAggregateType.get(aggregateType);
        return unitsByPhysicalAttributeType == null?null:(List)unitsByPhysicalAttributeType.get(physicalAttributeType);
    }
    
    @Override
    public final List getCompatibleUnits(Unit unit) {
        try {
            // Membership uses the list's equals lookup, so an equal Unit that is a different
            // instance is also accepted.
            if(!this.units.contains(unit)) {
                throw new StatusException(new UnitNotSupportedStatus(unit));
            } else if(unit.getType() == UnitType.VISC_CST) {
                ArrayList compatibleUnits = new ArrayList();
                compatibleUnits.add(PhysicalAttributeType.DENSITY);
                return compatibleUnits;
            } else {
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    @Override
    public final double convertValue(double value, Unit unit, List additionalData) {
        try {
            if(unit instanceof LinearUnit) {
                LinearUnit linearUnit = (LinearUnit)unit;
                // Forward linear step into base units: for example, factor 2 and offset 3 turn 5
                // into 13.
                double base = value * linearUnit.getFactor() + linearUnit.getOffset();
                switch(unit.getType()) {
                    // No break, so after the density scaling control falls into default and
                    // returns the scaled base.
                    case VISC_CST: {
                        PhysicalAttribute density = findAttribute(additionalData, PhysicalAttributeType.DENSITY);
                        if(density == null) {
                            throw new IllegalArgumentException("for unit " + unit + " there has to be additional input data (density) for conversion");
                        }
                        
                        // The density is recast into kg/L via combineAttributes; the cSt base is
                        // then multiplied by that number, e.g. 0.85 kg/L scales 1.0 to 0.85.
                        PhysicalAttribute kilogramPerLiter = PhysicalAttributeFactory.copyAttribute(density);
                        kilogramPerLiter.setUnit(this.getUnit(UnitType.DENS_KG_L));
                        PhysicalAttribute resultDensity = this.combineAttributes(density, kilogramPerLiter, additionalData);
                        base *= resultDensity.getValue();
                    }
                    default:
                        return base;
                }
            } else {
                throw new StatusException(new UnitNotSupportedStatus(unit));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    private double fromBaseValue(double value, Unit unit, List inputData) {
        try {
            if(unit instanceof LinearUnit) {
                LinearUnit result = (LinearUnit)unit;
                // Inverse of convertValue's linear step: with factor 2 and offset 3, 13 gives back
                // 5. A factor of zero gives an infinite or NaN result.
                double base = (value - result.getOffset()) / result.getFactor();
                switch(unit.getType()) {
                    case VISC_CST: {
                        PhysicalAttribute density = findAttribute(inputData, PhysicalAttributeType.DENSITY);
                        if(density == null) {
                            throw new IllegalArgumentException("for unit " + unit + " there has to be additional input data (density) for conversion; input data=" + inputData);
                        }
                        
                        PhysicalAttribute kilogramPerLiter = PhysicalAttributeFactory.copyAttribute(density);
                        kilogramPerLiter.setUnit(this.getUnit(UnitType.DENS_KG_L));
                        PhysicalAttribute resultDensity = this.combineAttributes(density, kilogramPerLiter, inputData);
                        // Divides by the kg/L density, undoing the multiplication in convertValue,
                        // and then falls through to return.
                        base /= resultDensity.getValue();
                    }
                    default:
                        return base;
                }
            } else {
                throw new StatusException(new UnitNotSupportedStatus(unit));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    @Override
    public final FatUnit toFatUnit(Unit unit) {
        // contains and indexOf both compare the given unit against the FatUnit elements, so the
        // list is scanned twice. A null or unmatched unit yields null.
        return unit != null && this.fatUnits.contains(unit)?(FatUnit)this.fatUnits.get(this.fatUnits.indexOf(unit)):null;
    }
    
    @Override
    public final List mergeUnitLists(List units, List fatUnits) {
        // Entries are paired by index, so the lists must have equal length; when fatUnits is
        // given, it is changed in place and returned.
        if(fatUnits != null && fatUnits.size() != units.size()) {
            throw new RuntimeException("fatUnits.size=" + fatUnits.size() + " has to be the same as units.size=" + units.size());
        } else {
            // Without wrappers, a list of nulls of the same length is built, so each slot is
            // filled by the loop below.
            if(fatUnits == null) {
                fatUnits = new ArrayList(units.size());
                
                for(int i = 0; i < units.size(); ++i) {
                    fatUnits.add(null);
                }
            }
            
            for(int i = 0; i < units.size(); ++i) {
                Unit unit = (Unit)units.get(i);
                // Slots that already hold a wrapper are kept; units with no matching FatUnit leave
                // a null in their slot.
                if(fatUnits.get(i) == null) {
                    fatUnits.set(i, this.toFatUnit(unit));
                }
            }
            
            return fatUnits;
        }
    }
    
    @Override
    public final Unit getUnit(UnitType type) {
        try {
            // Returns the first registered unit of the type, so when two units share a type the
            // earlier one wins.
            for(int i = 0; i < this.units.size(); ++i) {
                Unit unit = (Unit)this.units.get(i);
                if(unit.getType() == type) {
                    return unit;
                }
            }
            // The catch below rethrows this StatusException unchanged, unchecked.
            throw new StatusException(new UnitNotSupportedStatus(type));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    @Override
    public final PhysicalAttribute convertAttribute(PhysicalAttribute attributeIn, List additionalData) {
        PhysicalAttributeType type = attributeIn.getType();
        // The target is the base unit for the attribute type, so every result comes out in base
        // units.
        Unit targetUnit = (Unit)this.unitsByAttributeType.get(type);
        if(targetUnit == null) {
            return null;
        } else if(attributeIn.getClass().equals(PhysicalAttribute.class)) {
            PhysicalAttribute result = PhysicalAttributeFactory.createPhysicalAttribute(attributeIn.getType());
            result.setUnit(targetUnit);
            result.setValue(this.convertValue(attributeIn.getValue(), attributeIn.getUnit(), additionalData));
            return result;
        } else if(attributeIn.getClass().equals(PressureAttribute.class)) {
            PressureAttribute pressureIn = (PressureAttribute)attributeIn;
            PressureAttribute pressureResult = (PressureAttribute)PhysicalAttributeFactory.createPhysicalAttribute(attributeIn.getType());
            pressureResult.setUnit(targetUnit);
            pressureResult.setValue(this.convertValue(attributeIn.getValue(), attributeIn.getUnit(), additionalData));
            // The result is always stated as absolute. The offset is added after the base
            // conversion, so a gauge input of 2 base units becomes 2 + 1.013.
            pressureResult.setReference(PressureReferenceType.absolute);
            Double offset = pressureReferenceOffset(pressureIn.getReference(), pressureResult.getReference());
            if(offset == null) {
                return null;
            } else {
                pressureResult.setValue(pressureResult.getValue() + offset.doubleValue());
                return pressureResult;
            }
        } else if(attributeIn.getClass().equals(DensityAttribute.class)) {
            DensityAttribute densityIn = (DensityAttribute)attributeIn;
            // The shift from the input's reference to operational is computed and added in the
            // input's own unit, before converting; the result is always operational.
            Double adjustment = this.densityReferenceAdjustment(densityIn.getValue(), densityIn.getReference(), DensityReferenceType.operational, additionalData);
            if(adjustment == null) {
                logger.error(this.getClass() + " cannot convert attribute of type " + attributeIn.getClass() + ": " + "Could not calculate reference adjustment");
                return null;
            } else {
                DensityAttribute densityResult = (DensityAttribute)PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType.DENSITY);
                densityResult.setUnit(targetUnit);
                densityResult.setValue(this.convertValue(attributeIn.getValue() + adjustment.doubleValue(), attributeIn.getUnit(), additionalData));
                densityResult.setReference(DensityReferenceType.operational);
                return densityResult;
            }
        } else if(attributeIn.getClass().equals(FlowAttribute.class)) {
            FlowAttribute flowIn = (FlowAttribute)attributeIn;
            FlowAttribute flowResult = (FlowAttribute)PhysicalAttributeFactory.createPhysicalAttribute(attributeIn.getType());
            flowResult.setUnit(targetUnit);
            flowResult.setValue(this.convertValue(attributeIn.getValue(), attributeIn.getUnit(), additionalData));
            // The flow type is copied unchanged; changing flow type is the job of
            // combineFlowAttributes.
            flowResult.setFlowType(flowIn.getFlowType());
            return flowResult;
        } else {
            logger.error(this.getClass() + " cannot convert attribute of type " + attributeIn.getClass());
            return null;
        }
    }
    
    @Override
    public final PhysicalAttribute combineAttributes(PhysicalAttribute from, PhysicalAttribute into, List inputData) {
        // Writes the result into `into` and returns that same object, or null when the types
        // differ or any step cannot be computed.
        if(from.getType() != into.getType()) {
            return null;
        } else if(from.getUnit() != null && into.getUnit() != null && from.getUnit().getType() != into.getUnit().getType()) {
            // Different unit types: `from` goes to base units first (absolute pressure,
            // operational density), is shifted to `into`'s reference, then leaves base units in
            // `into`'s unit.
            PhysicalAttribute converted = this.convertAttribute(from, inputData);
            if(converted == null) {
                return null;
            } else {
                Double adjustment = Double.valueOf(converted.getValue());
                if(!from.getClass().equals(PhysicalAttribute.class)) {
                    if(from.getClass().equals(DensityAttribute.class)) {
                        // Here the density shift is computed on the base-unit value, from
                        // operational to the target reference.
                        Double adjustment1 = densityReferenceAdjustment(adjustment.doubleValue(), ((DensityAttribute)converted).getReference(), ((DensityAttribute)into).getReference(), inputData);
                        if(adjustment1 == null) {
                            return null;
                        }
                        
                        adjustment = Double.valueOf(adjustment.doubleValue() + adjustment1.doubleValue());
                    } else if(from.getClass().equals(PressureAttribute.class)) {
                        Double adjustment2 = pressureReferenceOffset(((PressureAttribute)converted).getReference(), ((PressureAttribute)into).getReference());
                        if(adjustment2 == null) {
                            return null;
                        }
                        
                        adjustment = Double.valueOf(adjustment.doubleValue() + adjustment2.doubleValue());
                    } else {
                        if(!from.getClass().equals(FlowAttribute.class)) {
                            logger.error(this.getClass() + " cannot convert attribute of type " + from.getClass());
                            return null;
                        }
                        
                        // Flow attributes need no reference shift. Matching flow types are only
                        // checked when assertions are on; mixed types belong to
                        // combineFlowAttributes.
                        assert ((FlowAttribute)from).getFlowType() == ((FlowAttribute)into).getFlowType() : "source flowType=" + ((FlowAttribute)from).getFlowType() + " must be the same as target flowType=" + ((FlowAttribute)into).getFlowType();
                    }
                }
                
                // A plain PhysicalAttribute skips all the reference branches and is only converted
                // out of base units.
                into.setValue(this.fromBaseValue(adjustment.doubleValue(), into.getUnit(), inputData));
                return into;
            }
        } else {
            // Same unit type, or a unit missing: no unit conversion, only a density or pressure
            // reference offset is added to from's value.
            Double offset = Double.valueOf(0.0D);
            if(from instanceof DensityAttribute && ((DensityAttribute)from).getReference() != ((DensityAttribute)into).getReference()) {
                offset = densityReferenceAdjustment(((DensityAttribute)from).getValue(), ((DensityAttribute)from).getReference(), ((DensityAttribute)into).getReference(), inputData);
            } else if(from instanceof PressureAttribute && ((PressureAttribute)from).getReference() != ((PressureAttribute)into).getReference()) {
                offset = pressureReferenceOffset(((PressureAttribute)from).getReference(), ((PressureAttribute)into).getReference());
            }
            
            if(offset == null) {
                return null;
            } else {
                into.setValue(from.getValue() + offset.doubleValue());
                return into;
            }
        }
    }
    
    @Override
    public final FlowAttribute combineFlowAttributes(FlowAttribute source, FlowAttribute target, List inputData, PhysicalAttribute normDensityAttribute) {
        try {
            // Equal flow types need no mass-flow pivot and go through the general attribute
            // combination.
            if(source.getFlowType() == target.getFlowType()) {
                return (FlowAttribute)this.combineAttributes(source, target, inputData);
            } else {
                Double density = null;
                Double enthalpy = null;
                Double calorific = null;
                if(inputData != null) {
                    Iterator iterator = inputData.iterator();
                    
                    // Attributes of other types are ignored. A later DENSITY, SPECIFIC_ENTHALPY or
                    // CALORIFIC_VALUE entry replaces an earlier one, since the loop never stops
                    // early.
                    while(iterator.hasNext()) {
                        PhysicalAttribute attr = (PhysicalAttribute)iterator.next();
                        switch(attr.getType()) {
                            case DENSITY: {
                                Double norm = this.densityReferenceAdjustment(((DensityAttribute)attr).getValue(), ((DensityAttribute)attr).getReference(), DensityReferenceType.operational, inputData);
                                if(norm != null) {
                                    // Density is brought to the operational reference before
                                    // conversion to base units. If the shift cannot be computed,
                                    // the density found so far, or null, is kept.
                                    density = Double.valueOf(this.convertValue(attr.getValue() + norm.doubleValue(), attr.getUnit(), inputData));
                                }
                                break;
                            }
                            case SPECIFIC_ENTHALPY:
                                enthalpy = Double.valueOf(this.convertValue(attr.getValue(), attr.getUnit(), inputData));
                                break;
                            case CALORIFIC_VALUE:
                                calorific = Double.valueOf(this.convertValue(attr.getValue(), attr.getUnit(), inputData));
                        }
                    }
                }
                
                Double normDensity = null;
                if(normDensityAttribute != null) {
                    // The norm density is only converted to base units; no reference shift is
                    // applied.
                    normDensity = Double.valueOf(this.convertValue(normDensityAttribute.getValue(), normDensityAttribute.getUnit(), inputData));
                }
                
                // Example: a volume flow of 2 base units with density 800 gives a mass flow of
                // 1600, and a power target with enthalpy 3 then gives 4800.
                double base = this.convertValue(source.getValue(), source.getUnit(), inputData);
                // the source flow is first brought to a mass flow, then to the target flow type
                double massFlow = 0.0D;
                switch(source.getFlowType()) {
                    case mass:
                        massFlow = base;
                        break;
                    case norm_volume:
                        if(normDensity == null) {
                            throw new StatusException(new UnhandledExceptionStatus((Throwable)null, "status.flowConversionNeedsNormDensity"));
                        }
                        
                        massFlow = base * normDensity;
                        break;
                    case volume:
                        if(density == null) {
                            throw new StatusException(new UnhandledExceptionStatus((Throwable)null, "status.flowConversionNeedsDensity"));
                        }
                        
                        massFlow = base * density;
                        break;
                    case power:
                        if(enthalpy == null && calorific == null) {
                            throw new StatusException(new UnhandledExceptionStatus((Throwable)null, "status.flowConversionNeedsEnthalpy"));
                        }
                        
                        if(enthalpy != null) {
                            // Specific enthalpy is preferred over calorific value whenever both
                            // were supplied.
                            massFlow = base / enthalpy;
                        } else {
                            massFlow = base / calorific;
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("unknown source flow type " + source.getFlowType());
                }
                
                double targetValue = 0.0D;
                // The inverse of the step above: mass flow divided by density, or multiplied by
                // enthalpy, gives the target flow type.
                switch(target.getFlowType()) {
                    case mass:
                        targetValue = massFlow;
                        break;
                    case norm_volume:
                        if(normDensity == null) {
                            throw new StatusException(new UnhandledExceptionStatus((Throwable)null, "status.flowConversionNeedsNormDensity"));
                        }
                        
                        targetValue = massFlow / normDensity;
                        break;
                    case volume:
                        if(density == null) {
                            throw new StatusException(new UnhandledExceptionStatus((Throwable)null, "status.flowConversionNeedsDensity"));
                        }
                        
                        targetValue = massFlow / density;
                        break;
                    case power:
                        if(enthalpy == null && calorific == null) {
                            throw new StatusException(new UnhandledExceptionStatus((Throwable)null, "status.flowConversionNeedsEnthalpy"));
                        }
                        
                        if(enthalpy != null) {
                            targetValue = massFlow * enthalpy;
                        } else {
                            targetValue = massFlow * calorific;
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("unknown target flow type " + target.getFlowType());
                }
                
                // The target is changed in place: its value is converted from base units into the
                // target's own unit.
                target.setValue(this.fromBaseValue(targetValue, target.getUnit(), inputData));
                return target;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    private static Double pressureReferenceOffset(PressureReferenceType fromRef, PressureReferenceType toRef) {
        double deltaInput = 0.0D;
        // The result is the sum of two shifts, one from fromRef to absolute and one from absolute
        // to toRef; equal references give 0 without touching the switches.
        if(fromRef == toRef) {
            return Double.valueOf(deltaInput);
        } else {
            // For example, gauge to absolute gives 1.013 + 0 = 1.013, and low to gauge gives
            // -1.013 + -1.013 = -2.026.
            switch(fromRef) {
                case absolute:
                    break;
                case low:
                    deltaInput = -1.013D;
                    break;
                case gauge:
                    deltaInput = 1.013D;
                    break;
                default:
                    logger.warn("unknown pressure reference " + fromRef);
                    return null;
            }
            
            double deltaOutput = 0.0D;
            switch(toRef) {
                case absolute:
                    break;
                case low:
                    deltaOutput = 1.013D;
                    break;
                case gauge:
                    deltaOutput = -1.013D;
                    break;
                default:
                    logger.warn("unknown pressure reference " + toRef);
                    return null;
            }
            
            // A null return from either switch makes callers return null.
            return Double.valueOf(deltaInput + deltaOutput);
        }
    }
    
    private Double densityReferenceAdjustment(double densityValue, DensityReferenceType from, DensityReferenceType to, List inputData) {
        // Returns the amount to add to densityValue to move it between references, or null when
        // the needed input data is missing.
        if(from == to) {
            return Double.valueOf(0.0D);
        } else {
            // default norm temperature in K and norm pressure in bar
            double deltaInput = 273.15D;
            double deltaOutput = 1.01325D;
            // With norm conditions enabled, a missing condition throws: one message for no
            // provider at all, another for a provider that returns null.
            if(this.normConditionsEnabled) {
                NormCondition normCondition = this.getNormCondition();
                if(normCondition == null) {
                    if(this.normConditionProvider == null) {
                        throw new IllegalStateException("no norm condition provider for unit conversion");
                    }
                    
                    throw new IllegalStateException("no norm conditions for unit conversion");
                }
                
                PhysicalAttribute normTemperatureC = PhysicalAttributeFactory.copyAttribute(normCondition.getTemperature());
                normTemperatureC.setUnit(this.getUnit(UnitType.TEMP_KELVIN));
                // combineAttributes writes the converted values into the copies, giving the norm
                // temperature in Kelvin and the norm pressure in absolute bar.
                this.combineAttributes(normCondition.getTemperature(), normTemperatureC, inputData);
                PressureAttribute normPressureBar = (PressureAttribute)PhysicalAttributeFactory.copyAttribute(normCondition.getPressure());
                normPressureBar.setUnit(this.getUnit(UnitType.PRESS_BAR));
                normPressureBar.setReference(PressureReferenceType.absolute);
                this.combineAttributes(normCondition.getPressure(), normPressureBar, inputData);
                deltaInput = normTemperatureC.getValue();
                deltaOutput = normPressureBar.getValue();
            }
            
            // Operational temperature in Kelvin, pressure in bar and the compressibility factor
            // are read from the caller's input data.
            AttributeLookup lookup = new AttributeLookup(inputData, this);
            Double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);
            Double pressure = lookup.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR);
            Double mCompressibility = lookup.getAttributeValue(PhysicalAttributeType.COMPRESSIBILITY_FACTOR, null);
            // Null if Z is missing or zero, T or p is missing, or the divisor is zero. From
            // operational the result is pn/Tn·T/p·ρ·Z − ρ; any other from takes p/T·Tn/pn·ρ/Z − ρ.
            // With ρ=10, T=300, p=2, Z=1 and the defaults, the first gives about −4.436.
            return mCompressibility == null?null:(mCompressibility.doubleValue() != 0.0D && temperature != null && pressure != null?(from == DensityReferenceType.operational?(pressure.doubleValue() == 0.0D?null:Double.valueOf(deltaOutput / deltaInput * (temperature.doubleValue() / pressure.doubleValue()) * densityValue * mCompressibility.doubleValue() - densityValue)):(temperature.doubleValue() == 0.0D?null:Double.valueOf(pressure.doubleValue() / temperature.doubleValue() * (deltaInput / deltaOutput) * densityValue * (1.0D / mCompressibility.doubleValue()) - densityValue))):null);
        }
    }
    
    @Override
    public final Unit parseUnit(String name) {
        // Names are matched exactly and case-sensitively, and the first matching wrapper wins; no
        // match returns null.
        for(int i = 0; i < this.fatUnits.size(); ++i) {
            FatUnit unit = (FatUnit)this.fatUnits.get(i);
            if(unit.getName().equals(name)) {
                return unit.getUnit();
            }
        }
        
        return null;
    }
    
    @Override
    public final List getFlowUnitsFor(FlowType flowType, AggregateType aggregate) {
        // The aggregate argument plays no part; the lookup is by flow type alone, and null means
        // no units were registered for it.
        return (List)this.unitsByFlowType.get(flowType);
    }
    
    private static PhysicalAttribute findAttribute(List inputData, PhysicalAttributeType type) {
        if(inputData == null) {
            return null;
        } else {
            PhysicalAttribute result = null;
            Iterator iterator = inputData.iterator();
            
            // Returns the first attribute of the type; null for a null list or no match.
            while(iterator.hasNext()) {
                PhysicalAttribute attr = (PhysicalAttribute)iterator.next();
                if(attr.getType() == type) {
                    result = attr;
                    break;
                }
            }
            
            return result;
        }
    }
    
    @Override
    public final FlowType getFlowTypeOf(UnitType unitType) {
        FlowType[] flowTypes = FlowType.values();
        int length = flowTypes.length;
        
        // Flow types are tried in enum order, so a unit type listed under two flow types reports
        // the first.
        for(int index = 0; index < length; ++index) {
            FlowType flowType = flowTypes[index];
            List flowUnits = (List)this.unitsByFlowType.get(flowType);
            if(flowUnits != null) {
                Iterator iterator = flowUnits.iterator();
                
                while(iterator.hasNext()) {
                    Unit u = (Unit)iterator.next();
                    if(unitType == u.getType()) {
                        return flowType;
                    }
                }
            }
        }
        
        return null;
    }
    
    @Override
    public final NormCondition getNormCondition() {
        // Delegates to the provider each time, so changes to the provider show up without
        // resetting it here.
        return this.normConditionProvider != null?this.normConditionProvider.getNormCondition():null;
    }
    
    @Override
    public final void setNormCondition(NormConditionHolder normConditionProvider) {
        this.normConditionProvider = normConditionProvider;
    }
    
    @Override
    public final void setDebugMode(boolean debugMode) {
        // The flag only controls whether densityReferenceAdjustment reads the provider's norm
        // condition.
        this.normConditionsEnabled = debugMode;
    }
    
    // rethrows checked status exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast to T unchecked, so any Throwable leaves unchanged without
        // being declared. Callers write `throw sneakyThrow(...)` so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
