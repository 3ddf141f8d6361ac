/*
 * Lists fluid names that SpeedOfSoundCalculator drops from its fluid list, matched by name.
 */
package com.garnelor.kross.fluid;

public enum FluidKind {

	CARBONDIOXIDE_LIQUID,
	CARBONDIOXIDE, 
	METHANE, 
	ETHYLENE, 
	AK065, 
	AK5,
	JETFUELSJP1, 
	JETFUELSJP4, 
	FREON11, 
	FREON12, 
	FREON22, 
	POTASSIUM, 
	SODIUM, 
	SULFUR,
	SULFURDIOXIDE, 
	ACETIC_ACID

};
