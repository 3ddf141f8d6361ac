package com.garnelor.kross.fluid;

/**
 * Enumeration of the fluids that we do not want to list in this device.
 */
public enum ExcludedFluidName {
	/**
	 * Names must match FluidType names exactly, since exclusion compares toString results.
	 */
	CARBONDIOXIDE_LIQUID, CARBONDIOXIDE, METHANE, ETHYLENE, AK065, AK5, JETFUELSJP1, JETFUELSJP4, FREON11, FREON12, FREON22, POTASSIUM, SODIUM, SULFUR, SULFURDIOXIDE, ACETIC_ACID
}
