/*
 * Enumerates seven measuring principles as plain constants without fields or methods.
 */
package com.garnelor.kross.core.types;

public enum MeasuringPrincipleType {
	ULTRASONIC, MASS, VORTEX, MAGNETIC, VARIABLE_AREA, LEVEL, THERMAL_MASS;

}
