/*
 * Adds bounds, a reference temperature and pressure and a coefficient; cachedDensity starts null,
 * so "unset" differs from 0.0.
 */
package com.garnelor.kross.fluid;

public final class ExtendedFluidData extends FluidDataBase {

    double lowerBound;
    double upperBound;
    double referenceTemperature;
    double referencePressure;
    double coefficient;

    Double cachedDensity;

    protected ExtendedFluidData() {
        cachedDensity = null;
    }
}
