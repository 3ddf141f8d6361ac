package com.garnelor.kross.coriolis;

public final class PipeFlowResult {
	public final double reynoldsNumber;
	public final double dynamicPressure;

	/**
	 * Area = π·d²/4/1000² in m²; 100 mm gives 0.007854 m², so 0.01 m³/s gives 1.273 m/s.
	 */
	public PipeFlowResult(final double diameter, final double volumeFlow, final double density, final double viscosity) {
		// flow velocity from volume flow and the pipe cross section (diameter given in mm)
		final double velocity = volumeFlow / (3.1415926535897931D * Math.pow(diameter, 2D) / (4D * Math.pow(1000D, 2D)));

		reynoldsNumber = density * velocity * diameter / viscosity;
		// ρ·v²/2: 1000 kg/m³ at 1.273 m/s gives about 810 Pa.
		dynamicPressure = density * 0.5D * Math.pow(velocity, 2D);
	}
}
