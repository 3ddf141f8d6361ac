package com.garnelor.kross.fluid;

/**
 * Liquids whose speed of sound the ultrasonic device calculates from the temperature. The
 * constant names must match FluidType names exactly, since FluidAttributeProvider compares them by
 * name.
 */
public enum UfmSoundSpeedFluid {
	/**
	 * Polynomial of 5th order, valid from 0 to 100 °C.
	 */
	WATER(1402.385, 5.038813, -5.799136E-2, 3.287156E-4, -1.398845E-6, 2.787860E-9),
	ACETONE(1282.0, -4.5),
	BENZENE(1419.0, -4.65),
	TOLUENE(1413.4, -4.27),
	HEPTANE(1240.0, -4.3),
	OCTANE(1274.0, -4.1),
	DIETHYLETHER(1104.0, -4.9),
	CHLOROBENZENE(1366.0, -4.1),
	NITROBENZENE(1545.0, -3.6),
	TETRACHLOROMETHANE(998.0, -3.0),
	ETHYLENE_GLYCOL(1708.0, -2.1),
	DIESELFUEL(1322.0, -3.6),
	FUELOIL(1505.0, -3.5),
	HYDRAULICOIL(1552.0, -3.6);

	/**
	 * Coefficients of the polynomial in the temperature in °C, starting with the value at 0 °C.
	 */
	private final double[] coefficients;

	private UfmSoundSpeedFluid(double... coefficients) {
		this.coefficients = coefficients;
	}

	/**
	 * @param temperature the temperature in K
	 * @return the speed of sound in m/s
	 */
	public final double calculateSoundSpeed(double temperature) {
		final double celsius = temperature - 273.15;
		double soundSpeed = 0.0;
		for (int i = coefficients.length - 1; i >= 0; i--) {
			soundSpeed = soundSpeed * celsius + coefficients[i];
		}
		return soundSpeed;
	}
}
