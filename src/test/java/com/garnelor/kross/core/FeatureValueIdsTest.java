/*
 * Loads the meter catalogue for four measuring principles and checks that feature value ids are
 * used consistently across all meters of a principle. Two maps record the first meter's view, one
 * keyed by feature plus id and one keyed by feature plus value name. Every later meter must then
 * agree with that first view in both directions.
 */
package com.garnelor.kross.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnelor.kross.core.model.lean.CatalogItem;
import com.garnelor.kross.core.model.lean.ItemCatalog;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.event.ConversionContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class FeatureValueIdsTest {

	/** the results filter matches feature values by id across all meters of a principle and sorts them by position */
	@ParameterizedTest
	@EnumSource(value = MeasuringPrincipleType.class, names = { "MASS", "MAGNETIC", "VORTEX", "ULTRASONIC" })
	void oneIdStandsForOneValueAndPositionInEveryWorkbookOfAPrinciple(MeasuringPrincipleType principle) throws Exception {
		// A context with a fresh configuration and a null constructor argument is enough for
		// initialize to load a principle's device data.
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(principle);
		Map<String, String> nameById = new HashMap<String, String>();
		Map<String, Long> idByName = new HashMap<String, Long>();
		for (Object meter : context.getMeasuringDevice().getAttributes()) {
			for (ItemCatalog feature : ((Meter) meter).getFeatures()) {
				for (Object o : feature.getItems()) {
					CatalogItem value = (CatalogItem) o;
					String name = feature.getName() + " " + value.getName();
					String id = feature.getName() + " " + value.getId();
					// putIfAbsent keeps the first meter's entry, so each later meter is compared
					// against it. getCount is part of the stored text because the results filter
					// sorts values by that position.
					nameById.putIfAbsent(id, name + " at " + value.getCount());
					idByName.putIfAbsent(name, value.getId());
					// The meter id in the failure message shows where the mismatch occurs.
					assertEquals(nameById.get(id), name + " at " + value.getCount(), ((Meter) meter).getId() + ": " + id);
					assertEquals(idByName.get(name), value.getId(), ((Meter) meter).getId() + ": " + name);
				}
			}
		}
	}
}
