/*
 * Which flow range the result charts' axes are limited to.
 */
package com.garnelor.kross.swt.meter;

public enum RangeType {
	maximal, nominal, user
}
