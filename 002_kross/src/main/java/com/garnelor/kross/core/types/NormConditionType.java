/*
 * Six constants naming norm condition standards; no values are attached here.
 */
package com.garnelor.kross.core.types;

public enum NormConditionType {
	din, standard, iso, kemi, aga, gost;
}
