/*
 * Checks that energy efficiency inputs and results survive saving a project. The data is set on a
 * PersistableFluidModel and written with toXmlString. It is then parsed back with the JDK DOM
 * parser and loaded into a new model with fromXml.
 */
package com.garnelor.kross.core.model.lean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnelor.kross.core.model.persistable.PersistableFluidModel;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.types.UnitType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class EnergyEfficiencyDataTest {

	/**
	 * Fills every field so the equality check covers each one. The price unit is MWh with factor
	 * 3600000 to its kJ base type, since 1 MWh equals 3.6 million kJ.
	 */
	private static EnergyEfficiencyData entered() {
		LinearUnit mwh = new LinearUnit();
		mwh.setType(UnitType.POWER_MWH);
		mwh.setFactor(3600000.0);
		FatUnit unit = new FatUnit(mwh);
		unit.setName("MWh");
		unit.setBaseType(UnitType.POWER_KJ);

		EnergyEfficiencyData data = new EnergyEfficiencyData();
		data.setEnergyPrice(30.0);
		data.setEnergyPriceCurrency("$");
		data.setEnergyPriceUnit(unit);
		data.setFlowRateMeanPercent(80.0);
		data.setVaryingTemperature(185.0);
		data.setVaryingPressure(10.5);
		data.setVaryingDensity(5.2);
		data.setEnergyCostYearly(123456.0);
		data.setUncertaintyPercent(2.5);
		data.setUnidentifiedEnergyCostYearly(3086.4);
		return data;
	}

	@Test
	void enteredValuesAndResultsAreSavedAndLoadedWithTheProject() throws Exception {
		EnergyEfficiencyData data = entered();
		PersistableFluidModel saved = new PersistableFluidModel();
		saved.setEnergyEfficiencyData(data);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(saved.toXmlString())));
		PersistableFluidModel loaded = new PersistableFluidModel();
		loaded.fromXml(doc);

		// Compares the whole object, then the price unit's name on its own.
		assertEquals(data, loaded.getEnergyEfficiencyData());
		assertEquals("MWh", loaded.getEnergyEfficiencyData().getEnergyPriceUnit().getName());
	}
}
