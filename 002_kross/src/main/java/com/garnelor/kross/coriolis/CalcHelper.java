/*
 * A final class holding only an empty protected constructor.
 */
package com.garnelor.kross.coriolis;

public final class CalcHelper {

	protected CalcHelper() {
	}
}
