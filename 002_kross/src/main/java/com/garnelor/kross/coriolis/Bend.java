package com.garnelor.kross.coriolis;

/**
 * One bend of a low-flow meter; has no members, the bend values are read where they are used.
 */
public final class Bend {

	protected Bend() {
	}
}
