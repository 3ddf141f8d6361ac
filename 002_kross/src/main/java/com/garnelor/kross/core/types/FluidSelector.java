/*
 * Two fluid selection modes: by aggregate state or by category.
 */
package com.garnelor.kross.core.types;

public enum FluidSelector {
	aggregate, category;
}
