/*
 * Error-level Status describing a meter configuration that lacks required attributes. It stores
 * the meter, the chosen combination and the missing attributes, and it also keeps the needed and
 * available attributes, which appear only in toString. When the constructor is given null for the
 * needed or available attributes, it derives them from the meter. This class is not final, so
 * subclasses may override toString.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterCombination;

import java.util.List;

/**
 * Contains the {@link Meter}, the needed attributes,
 * the available attributes and a list of
 * missing attributes. 
 * 
 */
public class InvalidMeterConfiguration extends Status {
  
  private Meter meter;
  
  private MeterCombination meterCombination;
  
  private List neededAttributes;
  
  private List availableAttributes;
  
  private List missingAttributes;
  
  public InvalidMeterConfiguration(Meter meter, MeterCombination meterCombination, List missingAttributes, List neededAttributes, List availableAttributes) {
    this.severity = Severity.error;
    this.meter = meter;
    this.meterCombination = meterCombination;
    // Stored as given, so the list may be null and is shared with the caller.
    this.missingAttributes = missingAttributes;
    // A null list falls back to meter.getParameters(); meter must then be non-null or construction
    // throws NullPointerException.
    if (neededAttributes == null) {
      this.neededAttributes = meter.getParameters();
    } else {
      this.neededAttributes = neededAttributes;
    }
    // A null list is derived by expanding the given combination through the meter, which again
    // requires a non-null meter.
    if (availableAttributes == null) {
      this.availableAttributes = meter.expandCombinations(meterCombination);
    } else {
      this.availableAttributes = availableAttributes;
    }
  }
  
  public final Meter getMeter() {
    return meter;
  }

  public final MeterCombination getMeterCombination() {
    return meterCombination;
  }

  public final List getMissingAttributes() {
    return missingAttributes;
  }

  /**
   * Needed and available attributes have no getters and are visible only in this text.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("InvalidMeterConfiguration [meter=");
    builder.append(meter);
    builder.append(", meterCombination=");
    builder.append(meterCombination);
    builder.append(", neededAttributes=");
    builder.append(neededAttributes);
    builder.append(", availableAttributes=");
    builder.append(availableAttributes);
    builder.append(", missingAttributes=");
    builder.append(missingAttributes);
    builder.append("]");
    return builder.toString();
  }
}
