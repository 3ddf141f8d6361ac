/*
 * Warning-level Status naming a MeasuringPrincipleType that cannot be used; the type is stored as
 * given, null included.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.core.types.MeasuringPrincipleType;

/**
 * The {@link MeasuringPrincipleType} is not supported.
 * 
 */
public final class MeasuringPrincipleNotSupported extends Status {

  private MeasuringPrincipleType measuringPrincipleType;
  
  public MeasuringPrincipleNotSupported(MeasuringPrincipleType mpt) {
    this.measuringPrincipleType = mpt;
    this.severity = Severity.warning;
  }
  
  /**
   * Only toString shows the type; equals from Status compares class and severity, so any two
   * instances are equal.
   */
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("MeasuringPrincipleNotSupported [measuringPrincipleType=");
    builder.append(measuringPrincipleType);
    builder.append("]");
    return builder.toString();
  }

  public final MeasuringPrincipleType getMeasuringPrincipleType() {
    return measuringPrincipleType;
  }
}
