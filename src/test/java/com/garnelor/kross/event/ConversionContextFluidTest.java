package com.garnelor.kross.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.status.CalculationOutOfRange;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;

import org.junit.jupiter.api.Test;

/**
 * Fluid properties from the fluid database through the controller, as the Fluid page uses it.
 */
class ConversionContextFluidTest {

  private static double value(FluidModel model, PhysicalAttributeType type) {
    return model.getAttribute(type).getPhysicalAttribute().getValue();
  }

  @Test
  void fluidPropertiesFollowTemperatureAndPressure() {
    ConversionContext context = new ConversionContext(null);
    context.setConfiguration(new ApplicationConfiguration());
    context.initialize(MeasuringPrincipleType.MASS);

    // liquid water at 20 °C: density in the device default kg/l, viscosity in mPa·s
    FluidModel water = context.fluidStateFor(FluidType.WATER);
    assertEquals(0.998, value(water, PhysicalAttributeType.DENSITY), 0.001);
    assertEquals(1.0, value(water, PhysicalAttributeType.VISCOSITY), 0.01);

    CalculablePhysicalAttribute temperature = water.getAttribute(PhysicalAttributeType.TEMPERATURE);
    assertEquals(UnitType.TEMP_CELSIUS, temperature.getPhysicalAttribute().getUnit().getType());
    context.setValue(water, temperature, 80.0);
    assertEquals(0.9718, value(water, PhysicalAttributeType.DENSITY), 0.0005);
    assertEquals(0.354, value(water, PhysicalAttributeType.VISCOSITY), 0.005);

    // an entered value keeps its meaning when its unit is switched
    context.setUnit(water, temperature, context.getUnitConverter().toFatUnit(context.getUnitConverter().getUnit(UnitType.TEMP_KELVIN)));
    assertEquals(353.15, temperature.getPhysicalAttribute().getValue(), 1e-9);
    assertEquals(0.9718, value(water, PhysicalAttributeType.DENSITY), 0.0005);

    // outside the table: the calculated attributes carry the out-of-range status
    context.setValue(water, temperature, 423.15);
    assertTrue(water.getAttribute(PhysicalAttributeType.DENSITY).getStatuses().stream()
        .anyMatch(s -> s instanceof CalculationOutOfRange));

    // air at 20 °C and 5 bar gauge: density from the norm density by pressure, temperature and Z
    FluidModel air = context.fluidStateFor(FluidType.AIR);
    assertNotNull(air);
    context.setValue(air, air.getAttribute(PhysicalAttributeType.PRESSURE), 5.0);
    assertEquals(7.15, value(air, PhysicalAttributeType.DENSITY), 0.02);
  }
}
