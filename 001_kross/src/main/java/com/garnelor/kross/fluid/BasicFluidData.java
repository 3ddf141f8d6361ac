/*
 * Adds three values and a boxed cachedValue that starts null, so "not set" stays distinct from
 * 0.0.
 */
package com.garnelor.kross.fluid;

public final class BasicFluidData extends FluidDataBase {

    double minValue;
    double maxValue;
    double midValue;

    Double cachedValue;

    protected BasicFluidData() {
        cachedValue = null;
    }
}
