/*
 * Enumerates eighteen physical attribute kinds, each built with one flag saying whether it is
 * independent of process conditions; the flag is fixed at construction and only read back through
 * the accessor.
 */
package com.garnelor.kross.core.types;

public enum PhysicalAttributeType {
	FLOW_RATE(false), CONCENTRATION(true), TEMPERATURE(false), PRESSURE(false), VISCOSITY(false), DENSITY(false), SPEED_OF_SOUND(false), MOL_WEIGHT(false), COMPRESSIBILITY_FACTOR(
			true), RATIO_OF_SPECIFIC_HEATS(true), LENGTH(false), VELOCITY(false), SPECIFIC_ENTHALPY(true), DRY_FACTOR(true), POWER(false), MASS(true), VOLUME(true), CALORIFIC_VALUE(true);

	/**
	 * True for eight constants, such as MASS and VOLUME, and false for ten, such as TEMPERATURE
	 * and DENSITY.
	 */
	private final boolean independentOfProcessConditions;

	private PhysicalAttributeType(boolean independentOfProcessConditions) {
		this.independentOfProcessConditions = independentOfProcessConditions;
	}

	public final boolean isIndependentOfProcessConditions() {
		return independentOfProcessConditions;
	}
}
