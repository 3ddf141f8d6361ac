/*
 * Enumerates four flow kinds: volume, norm volume, mass and power.
 */
package com.garnelor.kross.core.types;

public enum FlowType {
	volume, norm_volume, mass, power;
}
