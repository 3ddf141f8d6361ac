/*
 * Enumerates eleven kinds of sizing result detail, including one named UNSPECIFIED.
 */
package com.garnelor.kross.core.types;

public enum SizingResultDetailType {
	ACCURACY, PRESSURE_DROP, FLOW_RANGE, REYNOLDS_RANGE, NOMINAL_SIZE, VELOCITY_RANGE, RAIL_DISTANCE, NOMINAL_FLOW, UNSPECIFIED, APPLICATION_TURNDOWN, OPTIMAL_FLOW_RANGE;
}
