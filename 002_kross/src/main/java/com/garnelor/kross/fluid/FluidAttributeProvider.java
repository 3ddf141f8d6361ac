package com.garnelor.kross.fluid;

import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.ApplicationDefaults;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.fluid.provider.CalculatorBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adjusts the list of available fluids and adds the speed of sound calculation by UFM tables
 * for the fluids that support it.
 */
public class FluidAttributeProvider extends CalculatorBase {
	private static final Logger logger = LoggerFactory.getLogger(FluidAttributeProvider.class);

	/**
	 * UFM fluid types, filled by loadFluids; the other methods read this list, so loadFluids must
	 * run first.
	 */
	private List ufmFluidTypes;

	@Override
	public final void loadFluids() {
		super.loadFluids();
		ufmFluidTypes = new ArrayList();
		// get a simplified list of the fluids that support sound speed calculation by UFM
		Collection ufmFluidNames = new ArrayList();
		// Matching is by name string, so these constants must be spelled exactly like FluidType
		// constants; valueOf in calculateAttribute relies on this too.
		for (final UfmSoundSpeedFluid fluid : UfmSoundSpeedFluid.values()) {
			ufmFluidNames.add(fluid.toString());
		}
		Collection excludedFluidNames = new ArrayList();
		for (final ExcludedFluidName fluidName : ExcludedFluidName.values()) {
			excludedFluidNames.add(fluidName.toString());
		}
		// for OS 7300 all gaseous fluids are excluded as well
		final List supportedModelCodes = ApplicationDefaults.supportedModelCodes;
		// Gaseous fluid names join the exclusion list before the removal pass below, so that pass
		// drops them too.
		if (ApplicationDefaults.supportedModelCodes.contains("os_7300")) {
			for (final Fluid fluid : (List<Fluid>) fluids) {
				if (fluid.getAggregateType() == AggregateType.GASEOUS) {
					excludedFluidNames.add(fluid.getFluidType().toString());
				}
			}
		}
		// now we remove all fluids that are on the ignore list
		for (final Iterator fluidIterator = fluids.iterator(); fluidIterator.hasNext();) {
			// Exclusion is checked first: a fluid on both lists is removed and never gets the UFM
			// calculation.
			final FluidType fluidType = ((Fluid) fluidIterator.next()).getFluidType();
			final String fluidName = fluidType.toString();
			if (excludedFluidNames.contains(fluidName)) {
				// this is one of the fluids that we do not want to list
				fluidIterator.remove();
			} else if (ufmFluidNames.contains(fluidName)) {
				ufmFluidTypes.add(fluidType);
			}
		}
	}

	@Override
	public final List getAttributeTypes(Fluid aFluid) {
		List attributeTypes = super.getAttributeTypes(aFluid);
		// If the superclass returns null, a new list is made so speed of sound can still be
		// offered.
		if (ufmFluidTypes.contains(aFluid.getFluidType())) {
			// we have a temperature dependent fluid
			if (attributeTypes == null) {
				attributeTypes = new ArrayList();
			}
			attributeTypes.add(PhysicalAttributeType.SPEED_OF_SOUND);
		}
		return attributeTypes;
	}

	@Override
	public final List getAttributeValues(PhysicalAttributeType aType, Fluid aFluid) {
		List calculationTypes = super.getAttributeValues(aType, aFluid);
		if (aType == PhysicalAttributeType.SPEED_OF_SOUND && ufmFluidTypes.contains(aFluid.getFluidType())) {
			// we have a temperature dependent fluid
			if (calculationTypes == null) {
				calculationTypes = new ArrayList();
			}
			// first, so that the table calculation is the preferred one
			calculationTypes.add(0, PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_UFM_TABLES);
		}
		return calculationTypes;
	}

	@Override
	public final List getAttributeValuesByCalculation(PhysicalAttributeType aType, PhysicalAttributeCalculationType aCalculationType, Fluid aFluid) {
		// Only speed of sound by UFM tables for a UFM fluid needs just a temperature; every other
		// case goes to the superclass.
		if (aCalculationType == PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_UFM_TABLES && ufmFluidTypes.contains(aFluid.getFluidType())) {
			// we have a temperature dependent fluid
			if (aType == PhysicalAttributeType.SPEED_OF_SOUND) {
				// in this case we need a temperature
				final List requiredTypes = new ArrayList();
				requiredTypes.add(PhysicalAttributeType.TEMPERATURE);
				return requiredTypes;
			}
		}
		return super.getAttributeValuesByCalculation(aType, aCalculationType, aFluid);
	}

	@Override
	public final PhysicalAttribute calculateAttribute(PhysicalAttributeType aType, PhysicalAttributeCalculationType aCalculationType, Fluid aFluid,
			List aProcessValues, FluidModel aModel) {
		if (aCalculationType == PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_UFM_TABLES && ufmFluidTypes.contains(aFluid.getFluidType())) {
			// we have a temperature dependent fluid
			if (aType == PhysicalAttributeType.SPEED_OF_SOUND) {
				final PhysicalAttributeType temperatureType = PhysicalAttributeType.TEMPERATURE;
				// in this case we need a temperature from the process values
				PhysicalAttribute temperatureAttribute = null;
				// The first temperature found is used. With no process values or no temperature
				// the result is null, with no fallback to the superclass.
				if (aProcessValues != null && temperatureType != null) {
					for (final Iterator valueIterator = aProcessValues.iterator(); valueIterator.hasNext();) {
						final PhysicalAttribute processValue = (PhysicalAttribute) valueIterator.next();
						if (temperatureType.equals(processValue.getType())) {
							temperatureAttribute = processValue;
							break;
						}
					}
				}
				if (temperatureAttribute == null) {
					return null;
				}
				// The temperature is converted from its own unit before the table lookup.
				final double temperature = unitProvider.convertValue(temperatureAttribute.getValue(), temperatureAttribute.getUnit(),
						aProcessValues);
				// calculate the result
				final PhysicalAttribute newAttribute = PhysicalAttributeFactory.createAttributeWithUnit(aType, unitProvider.getUnit(UnitType.VELOCITY_M_S), 0.0);
				// Cannot throw here, since ufmFluidTypes holds only fluids whose names are
				// UfmSoundSpeedFluid constants.
				final UfmSoundSpeedFluid ufmFluid = UfmSoundSpeedFluid.valueOf(aFluid.getFluidType().toString());
				final double result = ufmFluid.calculateSoundSpeed(temperature);
				// The result is stored in metres per second, the unit the attribute was created
				// with.
				newAttribute.setValue(result);
				return newAttribute;
			}
		}
		return super.calculateAttribute(aType, aCalculationType, aFluid, aProcessValues, aModel);
	}
}
