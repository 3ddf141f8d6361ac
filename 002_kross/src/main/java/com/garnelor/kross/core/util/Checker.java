/*
 * Contract for validating a value with a logger and describing numbered check groups.
 */
package com.garnelor.kross.core.util;

import org.slf4j.Logger;

public interface Checker {
  
  boolean validate(Object srcValue, Logger logger, boolean crash);

  String describe(int checkGroupIndex);
  
}
