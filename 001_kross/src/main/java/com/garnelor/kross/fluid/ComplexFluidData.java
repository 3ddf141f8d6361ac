/*
 * Adds nine fluid property values to the shared fluid fields, plus cachedArea as a boxed Double
 * that stays null until assigned.
 */
package com.garnelor.kross.fluid;

public final class ComplexFluidData extends FluidDataBase {

    double viscosity;
    double density;
    double minTemperature;
    double maxTemperature;
    double minPressure;
    double maxPressure;
    double molWeight;
    double heatCapacity;
    double conductivity;

    Double cachedArea;

    protected ComplexFluidData() {
    	cachedArea = null;
    }
}
