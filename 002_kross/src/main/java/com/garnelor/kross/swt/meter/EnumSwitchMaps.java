/*
 * Holds three lookup tables that turn the ordinals of FluidCategory, PhysicalAttributeType and
 * FluidSelector into fixed case numbers counting up from 1, so that a branch on these enums does
 * not depend on the order in which the constants are declared. Each table gets one slot per
 * constant of its enum, and a slot that nothing assigns keeps 0. Each entry is set in its own try
 * block, so a constant missing from the enum class loaded at run time leaves only that slot at 0
 * instead of failing the class's initialization.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidSelector;
import com.garnelor.kross.core.types.PhysicalAttributeType;

final class EnumSwitchMaps {
	/**
	 * Created and filled at the end of the static block, after the other two tables.
	 */
	static final int[] $SwitchMap$com$garnelor$kross$core$types$FluidSelector;
	static final int[] $SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType;
	/**
	 * Sized by values().length, so every ordinal of FluidCategory indexes a valid slot.
	 */
	static final int[] $SwitchMap$com$garnelor$kross$core$types$FluidCategory = new int[FluidCategory.values().length];

	static {
		try {
			// The NoSuchFieldError raised when the named constant is missing at run time is
			// swallowed, so the slot stays 0 and the remaining assignments still run.
			$SwitchMap$com$garnelor$kross$core$types$FluidCategory[FluidCategory.steams.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$FluidCategory[FluidCategory.gas_mixes.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$FluidCategory[FluidCategory.gases.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$FluidCategory[FluidCategory.liquids.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		// Each table is filled separately from the others, so the order of the three blocks does
		// not change any entry.
		$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType = new int[PhysicalAttributeType.values().length];
		try {
			// For example, the lookup at TEMPERATURE.ordinal() yields 1 and the lookup at
			// CALORIFIC_VALUE.ordinal() yields 12, wherever these constants sit in the enum.
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.TEMPERATURE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.PRESSURE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.DENSITY.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.VISCOSITY.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.SPEED_OF_SOUND.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.CONCENTRATION.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.MOL_WEIGHT.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.COMPRESSIBILITY_FACTOR.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.SPECIFIC_ENTHALPY.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.DRY_FACTOR.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$PhysicalAttributeType[PhysicalAttributeType.CALORIFIC_VALUE.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		// Only aggregate and category get numbers (1 and 2); any other FluidSelector constant
		// reads as 0.
		$SwitchMap$com$garnelor$kross$core$types$FluidSelector = new int[FluidSelector.values().length];
		try {
			$SwitchMap$com$garnelor$kross$core$types$FluidSelector[FluidSelector.aggregate.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$garnelor$kross$core$types$FluidSelector[FluidSelector.category.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
