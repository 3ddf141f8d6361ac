/*
 * Tests the fluid provider's table lookups and calculations directly, without a conversion
 * context. A unit chain backed by the database unit provider is set as the provider's listener
 * once for the class. inputs builds attributes in units from that chain, and lookup runs a table
 * lookup for a fluid and returns the bare value. Calculations the provider does not offer must
 * come back as null or empty.
 */
package com.garnelor.kross.fluid.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.chain.DatabaseUnitProvider;
import com.garnelor.kross.chain.UnitProviderChain;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Property lookup of the default fluid provider in the tables of the fluid database.
 */
class CalculatorBaseTest {

  /**
   * Shared by all tests and set up once in loadFluids; inputs resolves unit types through it.
   */
  private static UnitProviderChain units;
  private static CalculatorBase provider;

  @BeforeAll
  static void loadFluids() {
    units = new UnitProviderChain();
    units.addProvider(new DatabaseUnitProvider());
    provider = new CalculatorBase();
    provider.reset();
    provider.setListener(units);
  }

  /**
   * Arguments come in triples of attribute type, unit type and number; a null unit leaves the
   * attribute without a unit, as for a concentration or a ratio. A length that is not a multiple
   * of three runs past the array end.
   */
  private static List<PhysicalAttribute> inputs(Object... typeUnitValue) {
    List<PhysicalAttribute> list = new ArrayList<PhysicalAttribute>();
    for (int i = 0; i < typeUnitValue.length; i += 3) {
      UnitType unit = (UnitType) typeUnitValue[i + 1];
      list.add(PhysicalAttributeFactory.createAttributeWithUnit((PhysicalAttributeType) typeUnitValue[i],
          unit == null ? null : units.getUnit(unit), ((Number) typeUnitValue[i + 2]).doubleValue()));
    }
    return list;
  }

  private static double lookup(FluidType fluid, PhysicalAttributeType type, List<PhysicalAttribute> inputs) {
    // The result is unwrapped at once, so a lookup the provider declines (null) ends in a
    // NullPointerException rather than a failed assertion.
    return provider.calculateAttribute(type, PhysicalAttributeCalculationType.TABLE_LOOKUP, provider.getFluid(fluid), inputs, null).getValue();
  }

  /**
   * At 20 °C, 30 wt% sits halfway between the 20 % and 40 % rows, and the expected density of
   * 1038.75 lies between those rows.
   */
  @Test
  void interpolatesBetweenTableRows() {
    // ethylene glycol / water 30 wt% at 20 °C lies between the 20 % and 40 % rows
    assertEquals(1038.75, lookup(FluidType.ETHYLENE_GLYCOL, PhysicalAttributeType.DENSITY,
        inputs(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 20, PhysicalAttributeType.CONCENTRATION, null, 30)), 0.01);
  }

  @Test
  void aGasWithMolarWeightAndRatioOfSpecificHeatsGetsItsSpeedOfSoundByMolarMass() {
    Fluid air = provider.getFluid(FluidType.AIR);
    PhysicalAttributeCalculationType byMolarMass = PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_MOLAR_WEIGHT_ROSH;
    // Air must offer exactly one calculation for its speed of sound, the one by molar mass.
    assertEquals(List.of(byMolarMass), provider.getAttributeValues(PhysicalAttributeType.SPEED_OF_SOUND, air));
    // For κ 1.4, 293.15 K and 0.02896 kg/mol, the ideal-gas √(κ·R·T/M) comes to about 343.2, which
    // the result must match within 0.5.
    assertEquals(343.2, provider.calculateAttribute(PhysicalAttributeType.SPEED_OF_SOUND, byMolarMass, air,
        inputs(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 20, PhysicalAttributeType.MOL_WEIGHT, UnitType.MOL_WEIGHT_G_MOL, 28.96,
            PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS, null, 1.4), null).getValue(), 0.5);
  }

  @Test
  void calculationNotOfferedIsLeftToOtherProviders() {
    Fluid water = provider.getFluid(FluidType.WATER);
    // Water gets no Z-factor density from this provider, so the call returns null even with empty
    // inputs.
    assertNull(provider.calculateAttribute(PhysicalAttributeType.DENSITY, PhysicalAttributeCalculationType.DENSITY_BY_Z_FACTOR,
        water, inputs(), null));
    assertNull(provider.getAttributeValuesByCalculation(PhysicalAttributeType.SPEED_OF_SOUND,
        PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_UFM_TABLES, water));
    // A custom liquid gets no attribute types from this provider.
    assertTrue(provider.getAttributeTypes(provider.getFluid(FluidType.CUSTOM_LIQUID)).isEmpty());
  }
}
