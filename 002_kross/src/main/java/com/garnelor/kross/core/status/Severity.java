/*
 * Three severities, each with a numeric level from 1 (info) to 3 (error) that can be compared.
 */
package com.garnelor.kross.core.status;

public enum Severity {
  info (1),
  warning (2),
  error (3);    
  private final int level;
  
  Severity(int level) {
    this.level = level;
  }
  
  public final int getLevel() {
    return level;
  }
}
