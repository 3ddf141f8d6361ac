/*
 * Adds a specific-gravity density unit, named S.G., to the units a database unit provider loads.
 * After the parent load, it walks each aggregate type and, where that type has a density unit
 * list, creates one linear unit and its wrapper against a kilograms-per-litre base. It then
 * registers the unit in the general unit list, the wrapper in the wrapper list, and the unit again
 * in that type's density list.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.LinearUnit;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.chain.DatabaseUnitProvider;

import java.util.List;
import java.util.Map;

public final class DensityUnitDefaults extends DatabaseUnitProvider {
	@Override
	protected final void loadUnits() {
		super.loadUnits();

		Map unitsByAttributeType;

		final AggregateType aggregateTypes[];
		final int j = (aggregateTypes = AggregateType.values()).length;

		for (int k = 0; k < j; k++) {
			final AggregateType aggregateType = aggregateTypes[k];
			// A type with no unit map, or with a map but no density list, is skipped, so no S.G.
			// unit is added for it.
			if ((unitsByAttributeType = (Map) unitsByAggregateType.get(aggregateType)) == null) {
				continue;
			}

			final List densityUnits;
			if ((densityUnits = (List) unitsByAttributeType.get(PhysicalAttributeType.DENSITY)) == null) {
				continue;
			}

			final LinearUnit linearUnit = new LinearUnit();
			final FatUnit fatUnit = new FatUnit(linearUnit);
			linearUnit.setOffset(0.0D);

			fatUnit.setBaseType(UnitType.DENS_KG_L);
			fatUnit.setName("S.G.");

			// Liquid gets factor 1 and gas factor 0.001293 against the kg/L base, both with zero
			// offset.
			if (aggregateType == AggregateType.LIQUID) {
				linearUnit.setType(UnitType.DENS_SG_LIQUID);
				linearUnit.setFactor(1.0D);
			} else if (aggregateType == AggregateType.GASEOUS) {
				linearUnit.setType(UnitType.DENS_SG_GAS);
				linearUnit.setFactor(0.0012929999999999999D);
			} else {
				// Only reached if an aggregate type other than the two handled above exists.
				throw new RuntimeException((new StringBuilder("aggregate type '")).append(aggregateType).append("' is not supported").toString());
			}

			units.add(linearUnit);
			super.fatUnits.add(fatUnit);
			densityUnits.add(linearUnit);
		}
	}

}
