package com.garnelor.kross.fluid.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.chain.DatabaseUnitProvider;
import com.garnelor.kross.chain.UnitProviderChain;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.status.CalculationOutOfRange;
import com.garnelor.kross.core.status.StatusException;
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
    return provider.calculateAttribute(type, PhysicalAttributeCalculationType.TABLE_LOOKUP, provider.getFluid(fluid), inputs, null).getValue();
  }

  @Test
  void interpolatesBetweenTableRows() {
    // water 80 °C: 971.79, 90 °C: 965.31 kg/m³; the input is given in kelvin
    assertEquals(968.55, lookup(FluidType.WATER, PhysicalAttributeType.DENSITY,
        inputs(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN, 358.15)), 0.01);
    // ethylene glycol / water 30 wt% at 20 °C lies between the 20 % and 40 % rows
    assertEquals(1038.75, lookup(FluidType.ETHYLENE_GLYCOL, PhysicalAttributeType.DENSITY,
        inputs(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 20, PhysicalAttributeType.CONCENTRATION, null, 30)), 0.01);
  }

  @Test
  void valueOutsideTheTableIsReportedWithTheTableRange() {
    List<PhysicalAttribute> in = inputs(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 20,
        PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, 500);
    StatusException e = assertThrows(StatusException.class, () -> lookup(FluidType.AIR, PhysicalAttributeType.VISCOSITY, in));
    CalculationOutOfRange status = (CalculationOutOfRange) e.getStatuses().get(0);
    assertTrue(status.getOutOfRangeAttributes().containsKey(in.get(1)));
    assertEquals(1, status.getOutOfRangeAttributes().size());
  }

  @Test
  void gasDensityFromNormDensityAndCompressibility() {
    Fluid air = provider.getFluid(FluidType.AIR);
    List<PhysicalAttribute> in = inputs(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, 20,
        PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, 5, PhysicalAttributeType.COMPRESSIBILITY_FACTOR, null, 0.9983);
    // 1.293 kg/m³ · (5 / 1.01325) · (273.15 / 293.15) / 0.9983
    assertEquals(5.955, provider.calculateAttribute(PhysicalAttributeType.DENSITY, PhysicalAttributeCalculationType.DENSITY_BY_Z_FACTOR,
        air, in, null).getValue(), 0.001);
  }

  @Test
  void calculationNotOfferedIsLeftToOtherProviders() {
    Fluid water = provider.getFluid(FluidType.WATER);
    assertNull(provider.calculateAttribute(PhysicalAttributeType.DENSITY, PhysicalAttributeCalculationType.DENSITY_BY_Z_FACTOR,
        water, inputs(), null));
    assertNull(provider.getAttributeValuesByCalculation(PhysicalAttributeType.SPEED_OF_SOUND,
        PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_UFM_TABLES, water));
    assertTrue(provider.getAttributeTypes(provider.getFluid(FluidType.CUSTOM_LIQUID)).isEmpty());
  }
}
