/*
 * Names the two states of matter a fluid can take: liquid or gaseous.
 */
package com.garnelor.kross.core.types;

public enum AggregateType {
	LIQUID, GASEOUS;
}
