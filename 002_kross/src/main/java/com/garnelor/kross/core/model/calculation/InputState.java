/*
 * Input states; CalculablePhysicalAttribute starts every instance at uninitialized.
 */
package com.garnelor.kross.core.model.calculation;

public enum InputState {

  uninitialized, locked, unlocked, manually_unlocked, always_locked;
}
