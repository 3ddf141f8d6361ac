/*
 * Declares three recalculation policy constants, with no behaviour attached to them.
 */
package com.garnelor.kross.variablearea;

public enum RecalcPolicy {
  always, none, calculate
}
