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
import com.garnelor.kross.core.types.PressureReferenceType;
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

  @Test
  void gasDensityTakesTheZOfItsConditionsAndOfTheNormConditions() {
    ConversionContext context = new ConversionContext(null);
    context.setConfiguration(new ApplicationConfiguration());
    context.initialize(MeasuringPrincipleType.MASS);

    // air at 20 °C, then 10 bar absolute: Z 0.9967 from the table's 20 °C / 10 bar row, Zn 0.99939 between
    // the 0 °C rows at 1 bar (0.9994) and 5 bar (0.9971); 1.293 kg/m³ · (10 / 1.01325) · (273.15 / 293.15) · Zn / Z
    FluidModel air = context.fluidStateFor(FluidType.AIR);
    CalculablePhysicalAttribute pressure = air.getAttribute(PhysicalAttributeType.PRESSURE);
    context.setPressureReference(air, pressure, PressureReferenceType.absolute);
    context.setValue(air, pressure, 10.0);
    assertEquals(11.9224, value(air, PhysicalAttributeType.DENSITY), 1e-4);

    // the norm density as the Fluid page works it out: norm temperature and pressure, the line's other attributes
    FluidModel norm = context.fluidStateFor(FluidType.AIR);
    context.setPressureReference(norm, norm.getAttribute(PhysicalAttributeType.PRESSURE), PressureReferenceType.absolute);
    context.setValue(norm, norm.getAttribute(PhysicalAttributeType.PRESSURE), 1.01325);
    context.setValue(norm, norm.getAttribute(PhysicalAttributeType.TEMPERATURE), 0.0);
    norm.addAttribute(air.getAttribute(PhysicalAttributeType.COMPRESSIBILITY_FACTOR));
    context.calculate(norm, PhysicalAttributeType.DENSITY, false);
    assertEquals(1.293, value(norm, PhysicalAttributeType.DENSITY), 1e-6);
  }
}
