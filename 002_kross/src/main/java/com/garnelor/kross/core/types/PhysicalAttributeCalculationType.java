/*
 * Enumerates nine calculation kinds for physical attributes; the constants carry no data, so
 * behaviour lives in code that switches on them.
 */
package com.garnelor.kross.core.types;

public enum PhysicalAttributeCalculationType {
	TABLE_LOOKUP, DENSITY_BY_MOLAR_WEIGHT, DENSITY_BY_Z_FACTOR, MOLAR_WEIGHT_BY_DENSITY, VELOCITY_OF_SOUND_BY_MOLAR_WEIGHT_ROSH, VELOCITY_OF_SOUND_BY_UFM_TABLES, AUTO_BY_FLUID_STATE, COPY, VORTEX_STEAM_ENTHALPY;

}
