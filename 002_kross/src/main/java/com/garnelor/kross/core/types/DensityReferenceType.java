/*
 * Lists two reference bases for density values: operational and norm.
 */
package com.garnelor.kross.core.types;

public enum DensityReferenceType {
	operational, norm;
}
