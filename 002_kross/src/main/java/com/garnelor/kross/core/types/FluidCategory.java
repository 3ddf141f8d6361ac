/*
 * Enumerates four fluid categories: liquids, gases, steams and gas mixes.
 */
package com.garnelor.kross.core.types;

public enum FluidCategory {
	liquids, gases, steams, gas_mixes;
}
