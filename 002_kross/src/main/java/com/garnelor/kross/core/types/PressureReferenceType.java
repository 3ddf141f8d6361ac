/*
 * Enumerates three pressure references: absolute, gauge and low.
 */
package com.garnelor.kross.core.types;

public enum PressureReferenceType {
	absolute, gauge, low;
}
