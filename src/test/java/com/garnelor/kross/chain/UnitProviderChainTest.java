/*
 * Checks conversions between units loaded from the database unit provider. It covers plain factor
 * and offset conversions, gauge pressure turned into absolute pressure, and the error for a unit
 * the database lacks. A single chain is built once and shared by all tests.
 */
package com.garnelor.kross.chain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.UnitType;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Unit conversion with the units of the database.
 */
class UnitProviderChainTest {

  private static UnitProviderChain units;

  @BeforeAll
  static void loadUnits() {
    units = new UnitProviderChain();
    // The chain holds only the database provider, so every unit in these tests must come from the
    // database.
    units.addProvider(new DatabaseUnitProvider());
  }

  /**
   * The value is given in the unit "from", and the result is read from the attribute that
   * combineAttributes returns for the target unit "to".
   */
  private static double convert(PhysicalAttributeType type, double value, UnitType from, UnitType to) {
    PhysicalAttribute source = PhysicalAttributeFactory.createAttributeWithUnit(type, units.getUnit(from), value);
    PhysicalAttribute target = PhysicalAttributeFactory.createAttributeWithUnit(type, units.getUnit(to), 0.0);
    return units.combineAttributes(source, target, new ArrayList<PhysicalAttribute>()).getValue();
  }

  @Test
  void convertsBetweenUnits() {
    // Both an offset and a factor are covered: 20 °C is 293.15 K and 68 °F. Further down, 10 ft³
    // is 283.16846592 L.
    assertEquals(293.15, convert(PhysicalAttributeType.TEMPERATURE, 20.0, UnitType.TEMP_CELSIUS, UnitType.TEMP_KELVIN), 1e-9);
    assertEquals(68.0, convert(PhysicalAttributeType.TEMPERATURE, 20.0, UnitType.TEMP_CELSIUS, UnitType.TEMP_FAHRENHEIT), 1e-6);
    assertEquals(14.5038, convert(PhysicalAttributeType.PRESSURE, 1.0, UnitType.PRESS_BAR, UnitType.PRESS_PSI), 1e-3);
    assertEquals(62.316, convert(PhysicalAttributeType.DENSITY, 998.21, UnitType.DENS_KG_M3, UnitType.DENS_LB_FT3), 1e-2);
    assertEquals(283.16846592, convert(PhysicalAttributeType.VOLUME, 10.0, UnitType.VOLUME_FT3, UnitType.VOLUME_L), 1e-6);
  }

  @Test
  void gaugePressureIsConvertedToAbsolute() {
    PressureAttribute gauge = (PressureAttribute) PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE,
        units.getUnit(UnitType.PRESS_BAR), 5.0);
    gauge.setReference(PressureReferenceType.gauge);
    PhysicalAttribute absolute = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE,
        units.getUnit(UnitType.PRESS_KPA), 0.0);
    // 5 bar gauge is 500 kPa plus the atmosphere of about 101.325 kPa, which gives about 601.3 kPa
    // absolute; the tolerance is 0.1 kPa.
    assertEquals(601.3, units.combineAttributes(gauge, absolute, new ArrayList<PhysicalAttribute>()).getValue(), 0.1);
  }

  @Test
  void unitMissingFromTheDatabaseIsNotSupported() {
    // VOL_QUART_H is a unit type the database does not supply, so getUnit throws a
    // StatusException.
    assertThrows(StatusException.class, () -> units.getUnit(UnitType.VOL_QUART_H));
  }
}
