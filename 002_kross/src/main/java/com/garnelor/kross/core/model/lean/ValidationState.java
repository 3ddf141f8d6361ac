/*
 * Serializable holder of three boolean flags and a double ratio, all set explicitly by the
 * no-argument constructor.
 */
package com.garnelor.kross.core.model.lean;

import java.io.Serializable;

public final class ValidationState implements Serializable {

	private boolean first;

	private boolean second;

	private double ratio;

	private boolean third;

	/**
	 * Sets every field to false or zero, the same values Java would assign by default.
	 */
	public ValidationState() {
        this.first  = false;
        this.second  = false;
        this.ratio  = 0D;
        this.third  = false;
    }

	public final boolean isFirst() {
		return first;
	}

	public final void setFirst(final boolean first) {
		this.first = first;
	}


	public final boolean isSecond() {
		return second;
	}

	public final void setSecond(final boolean second) {
		this.second = second;
	}

	public final boolean isThird() {
		return third;
	}

	public final void setThird(final boolean third) {
		this.third = third;
	}


}
