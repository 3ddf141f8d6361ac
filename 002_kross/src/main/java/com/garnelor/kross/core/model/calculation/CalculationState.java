/*
 * Calculation states; CalculablePhysicalAttribute starts every instance at uninitialized.
 */
package com.garnelor.kross.core.model.calculation;

public enum CalculationState {

  uninitialized, calculated, entered
}
