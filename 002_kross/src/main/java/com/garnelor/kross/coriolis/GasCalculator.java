/*
 * Derives gas density from molar weight, and molar weight from density, by the ideal gas relation,
 * and removes three gaseous fluid types from the loaded fluid list. Both calculations reject any
 * fluid that is not gaseous, read temperature in kelvin and pressure in pascals from the given
 * attributes, and throw IllegalArgumentException when any of the three inputs is missing.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.fluid.provider.CalculatorBase;
import com.garnelor.kross.core.util.AttributeLookup;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;

import java.util.Iterator;
import java.util.List;

public final class GasCalculator extends CalculatorBase {
	@Override
	protected final PhysicalAttribute calculateDensityByMolarWeight(final PhysicalAttributeType pt, final Fluid fluid,
			final List<PhysicalAttribute> attributes) {
		if (fluid.getAggregateType() != AggregateType.GASEOUS) {
			throw new IllegalArgumentException("cannot calculate density by molar weight for non-gas " + fluid.getName2());
		}

		final AttributeLookup collector = new AttributeLookup(attributes, unitProvider);

		final Double weight = collector.getAttributeValue(PhysicalAttributeType.MOL_WEIGHT, null);
		final Double temperature = collector.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);
		final Double pressure = collector.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_PA);

		if (weight != null && temperature != null && pressure != null) {
			// rho = p * M / (R * T) with R = 8314; because weight is a Double, the division runs
			// in floating point. Example: p = 101325 Pa, M = 28, T = 293.15 K gives 101325 / (8314
			// / 28 * 293.15) = 101325 / 87046 ≈ 1.164 kg/m3.
			final double value = pressure / (8314 / weight * temperature);

			return com.garnelor.kross.core.PhysicalAttributeFactory.createAttributeWithUnit(pt, unitProvider.getUnit(UnitType.DENS_KG_M3), value);
		}

		throw new IllegalArgumentException("cannot calculate density by molar weight: molar weight, temperature and pressure are required");
	}

	@Override
	protected final PhysicalAttribute calculateMolarWeightByDensity(final Fluid fluid, final List<PhysicalAttribute> attributes) {
		if (fluid.getAggregateType() != AggregateType.GASEOUS) {
			throw new IllegalArgumentException("cannot calculate molar weight by density for non-gas " + fluid.getName2());
		}

		final AttributeLookup collector = new AttributeLookup(attributes, unitProvider);

		final Double density = collector.getAttributeValue(PhysicalAttributeType.DENSITY, UnitType.DENS_KG_M3);
		final Double temperature = collector.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);
		final Double pressure = collector.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_PA);

		if (density != null && temperature != null && pressure != null) {
			// M = R * rho * T / p with R = 8314.4621; for rho = 1.164 kg/m3, T = 293.15 K and p =
			// 101325 Pa the result is about 28.0 g/mol.
			final double value = 8314.4621 * density * temperature / pressure;

			return com.garnelor.kross.core.PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.MOL_WEIGHT, unitProvider.getUnit(UnitType.MOL_WEIGHT_G_MOL),
					value);
		}

		throw new IllegalArgumentException("cannot calculate molar weight by density: density, temperature and pressure are required");
	}

	@Override
	public final void loadFluids() {
		super.loadFluids();

		final Iterator<Fluid> iterator;
		// Fluids of the three types below are removed through the iterator while it walks the
		// list; every other fluid stays.
		for (iterator = fluids.iterator(); iterator.hasNext();) {
			switch (iterator.next().getFluidType()) {
			case AMMONIA_GASEOUS:
			case CARBONDISULFIDE_GASEOUS:
			case DICHLOROMETHANE_GASEOUS:
				iterator.remove();
				continue;
			default:
				continue;
			}
		}
	}
}
