package com.garnelor.kross.vortex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FluidModel;

import org.junit.jupiter.api.Test;

/**
 * Saturated steam with the temperature entered (unlocked on the Fluid page, varied in the energy
 * efficiency panel): the pressure and the density follow it along the saturation line.
 */
class SaturatedSteamTemperatureInputTest {

	@Test
	void anEnteredTemperatureMovesPressureAndDensity() {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.VORTEX);
		FluidModel steam = context.fluidStateFor(FluidType.STEAM_SATURATED);
		CalculablePhysicalAttribute temperature = steam.getAttribute(PhysicalAttributeType.TEMPERATURE);
		context.setLockState(steam, temperature, InputState.manually_unlocked);

		context.setValue(steam, temperature, 179.88);
		// 10 bar absolute on the saturation line, 9 bar gauge
		assertEquals(9.0, steam.getAttribute(PhysicalAttributeType.PRESSURE).getPhysicalAttribute().getValue(), 0.05);
		assertEquals(5.145, steam.getAttribute(PhysicalAttributeType.DENSITY).getPhysicalAttribute().getValue(), 0.02);
	}
}
