/*
 * Adds nothing to FluidDataBase; it only gives the shared fields a concrete final type.
 */
package com.garnelor.kross.fluid;

public final class SimpleFluidData extends FluidDataBase {

    protected SimpleFluidData() {
    }
}
