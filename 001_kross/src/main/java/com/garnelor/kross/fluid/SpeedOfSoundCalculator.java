/*
 * Adds speed of sound as a computed attribute for some fluids and drops other fluids from the
 * inherited fluids list. initialize must run first: it fills ufmFluids, which the overrides
 * consult, and trims that list. The overrides then chain. getAttributes and getCalculationTypes
 * advertise SPEED_OF_SOUND and VELOCITY_OF_SOUND_BY_UFM_TABLES for recorded fluids,
 * getRequiredAttributes asks only for TEMPERATURE, and calculate passes that temperature to the
 * matching SoundSpeedFluid. Every other request goes to the superclass.
 */
package com.garnelor.kross.fluid;

import com.garnelor.kross.calculation.FluidCalculator;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.ui.support.ObservableSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeedOfSoundCalculator extends FluidCalculator {

    /**
     * Holds the FluidType of each kept fluid whose name matches a SoundSpeedFluid constant; it is
     * null until initialize runs, so the lookups below need initialize first.
     */
    private List ufmFluids;
    private static final Logger logger = LoggerFactory.getLogger(SpeedOfSoundCalculator.class);

    @Override
    public final void initialize() {
        // Runs before the loop below reads and trims the inherited fluids collection.
        super.initialize();

        ufmFluids = new ArrayList();
        // cache all soundspeedfluid names for fast access
        Collection soundFluids = new ArrayList();
        for ( SoundSpeedFluid soundSpeedFluid : SoundSpeedFluid.values() ) {
            soundFluids.add(soundSpeedFluid.toString());
        }

        // cache the names of fluids to be removed for fast access
        Collection ufmFluidNames = new ArrayList();
        for ( FluidKind fluidKind : FluidKind.values() ) {
            ufmFluidNames.add(fluidKind.toString());
        }

        // now get list with fluids which should be changed
        for ( Iterator it = fluids.iterator(); it.hasNext(); ) {
            Fluid fluid = (Fluid)it.next();
            FluidType fType = fluid.getType();
            String name = fType.toString();
            if (ufmFluidNames.contains(name)) {
                // remove these fluids from the base list
                it.remove();
            } else if(soundFluids.contains(name)){
                ufmFluids.add(fType);
            }
        }
    }

    @Override
    public final List getAttributes(Fluid fluid) {
        List attributeTypes =  super.getAttributes(fluid);

        // Appends to whatever list the superclass returned, creating one when it returned null, so
        // a recorded fluid always yields a list containing SPEED_OF_SOUND.
        if (ufmFluids.contains(fluid.getType())) {
            if (attributeTypes == null) {
                attributeTypes = new ArrayList();
            }
            attributeTypes.add(PhysicalAttributeType.SPEED_OF_SOUND);
        }

        return attributeTypes;
    }

    @Override
    public final List getCalculationTypes(PhysicalAttributeType attributeType, Fluid fluid) {
        // Same pattern as getAttributes: the table calculation type is appended only for
        // SPEED_OF_SOUND on a recorded fluid.
        List calculationTypes = super.getCalculationTypes(attributeType, fluid);

        if(attributeType == PhysicalAttributeType.SPEED_OF_SOUND ) {
            if (ufmFluids.contains(fluid.getType())) {
                if (calculationTypes == null) {
                    calculationTypes = new ArrayList();
                }
                calculationTypes.add(PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_UFM_TABLES);
            }
        }
        return calculationTypes;
    }

    @Override
    public final List getRequiredAttributes(PhysicalAttributeType param, PhysicalAttributeCalculationType calculationType, Fluid fluid) {
        // All three conditions must hold for TEMPERATURE to be the sole input. Any other
        // combination, including this calculation type on a fluid not in ufmFluids, is left to the
        // superclass.
        if ( calculationType == PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_UFM_TABLES ) {
            if ( ufmFluids.contains(fluid.getType())) {
                if (param == PhysicalAttributeType.SPEED_OF_SOUND) {
                    ArrayList requiredAttributeTypes = new ArrayList();
                    requiredAttributeTypes.add(PhysicalAttributeType.TEMPERATURE);
                    return requiredAttributeTypes;
                }
            }
        }
        return super.getRequiredAttributes(param, calculationType, fluid);
    }

    @Override
    public final PhysicalAttribute calculate(PhysicalAttributeType destAttributeType, PhysicalAttributeCalculationType calculationType,
            Fluid fluid, List currentAttrList, ObservableSetting observableSetting) {
        // Same three conditions as getRequiredAttributes; anything else is calculated by the
        // superclass.
        if ( calculationType == PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_UFM_TABLES ) {

            if ( ufmFluids.contains(fluid.getType()) ) {
                if (destAttributeType == PhysicalAttributeType.SPEED_OF_SOUND) {
                    PhysicalAttributeType temperature = PhysicalAttributeType.TEMPERATURE;

                    // get current temperature
                    PhysicalAttribute temperatureAttribute = null;
                    // Linear scan where the first TEMPERATURE attribute wins and later duplicates
                    // are ignored; a null list leaves temperatureAttribute null.
                    if(currentAttrList != null && temperature != null)
                    {
                        Iterator iterator =  currentAttrList.iterator();
                        PhysicalAttribute attribute;
                        do
                        {
                            if(!iterator.hasNext())
                                break;
                            attribute = (PhysicalAttribute)iterator.next();
                            if(temperature.equals(attribute.getType())) {
                                temperatureAttribute = attribute;
                                break;
                            }
                        } while(true);
                    }

                    // Without a temperature nothing can be computed, so this returns null rather
                    // than delegating to the superclass.
                    if ( temperatureAttribute == null ) {
                        return null;
                    }

                    // calculate
                    double milliBarScaleValue = unitConverter.convertToBase(temperatureAttribute.getValue(), temperatureAttribute.getUnit(), currentAttrList);
                    // Created with 0.0 in metres per second, then overwritten; the
                    // calculateSoundSpeed result is stored as is in that unit.
                    PhysicalAttribute result = PhysicalAttributeFactory.createWithValue(destAttributeType, unitConverter.getUnit(UnitType.VELOCITY_M_S),  0.0);
                    // valueOf finds a constant here because ufmFluids only holds types whose name
                    // matched a SoundSpeedFluid name during initialize.
                    SoundSpeedFluid fluidType = SoundSpeedFluid.valueOf(fluid.getType().toString());
                    result.setValue(fluidType.calculateSoundSpeed(milliBarScaleValue));
                    return result;
                }
            }

        }

        return super.calculate(destAttributeType, calculationType, fluid, currentAttrList, observableSetting);
    }

}
