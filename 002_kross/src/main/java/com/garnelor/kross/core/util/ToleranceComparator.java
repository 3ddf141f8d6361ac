/*
 * Compares doubles so that values within a tolerance count as equal, both as a Comparator and
 * through static greater and less tests. Each of them treats null as the smallest value.
 */
package com.garnelor.kross.core.util;

import java.util.Comparator;

public final class ToleranceComparator implements Comparator<Double> {
  
  private double tolerance;
  
  public ToleranceComparator(double tolerance) {
    this.tolerance = tolerance;
  }
  
  // [***********************************************************************]
  
  public static boolean isGreater(Double firstDouble, Double secondDouble, double tolerance) {
    // With tolerance 0.5, 3.0 is not greater than 2.6 but is greater than 2.4; a null first value
    // is never greater.
    if (firstDouble == null) return false;
    else if (secondDouble == null) return true;
    
    double diff = firstDouble - secondDouble;
    // Differences up to the given tolerance count as equal.
    if (Math.abs(diff) <= tolerance) return false;
    else if (diff > 0) return true;
    else return false;
  }
  
  public static boolean isLess(Double firstDouble, Double secondDouble, double tolerance) {
    if (firstDouble == null && secondDouble == null) return false;
    else if (firstDouble == null) return true;
    else if (secondDouble == null) return false;
    
    double diff = firstDouble - secondDouble;
    if (Math.abs(diff) <= tolerance) return false;
    else if (diff < 0) return true;
    else return false;
  }
  
  // [***********************************************************************]
  
  @Override
  public final int compare(Double firstDouble, Double secondDouble) {
    if (firstDouble == null && secondDouble == null) return 0;
    else if (firstDouble == null) return -1;
    else if (secondDouble == null) return 1;
    
    double diff = firstDouble - secondDouble;
    // With tolerance 0.01, 1.005 against 1.0 gives 0, while 1.02 against 1.0 gives a positive
    // result from Double.compareTo; nulls sort first.
    if (Math.abs(diff) <= tolerance) return 0;
    else return firstDouble.compareTo(secondDouble);
  }

}
