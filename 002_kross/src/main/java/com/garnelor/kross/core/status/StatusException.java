/*
 * Unchecked exception that carries a list of Status objects, so failures can propagate through
 * calculation code and callers can inspect them.
 */
package com.garnelor.kross.core.status;

import java.util.ArrayList;
import java.util.List;

/**
 * An Exception that carries a list of {@link Status}es.
 */
public final class StatusException extends RuntimeException {
  
  private List statuses;

  public StatusException() {
    // The cast selects the single-status constructor, which leaves the list empty for a null
    // status.
    this((Status) null);
  }

  public StatusException(Status status) {
    this.statuses = new ArrayList();
    if (status != null) {
      statuses.add(status);
    }
  }

  /**
   * Keeps the caller's list as is; if it is null, getStatuses returns null and getStatusOfType
   * throws NullPointerException.
   */
  public StatusException(List stati) {
    this.statuses = stati;
  }

  public final List getStatuses() {
    return statuses;
  }

  /**
   * Returns the status only when exactly one is held and it is an instance of clazz; two statuses
   * give null even if both match.
   */
  public final Object getStatusOfType(Class clazz) {
    if (statuses.size() != 1)
      return null;
    Object status = statuses.get(0);
    if (!clazz.isInstance(status))
      return null;
    return status;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("StatusException [stati=");
    builder.append(statuses);
    builder.append("]");
    return builder.toString();
  }

  /**
   * The message is the toString text, so it lists every held status.
   */
  @Override
  public final String getMessage() {
    return toString();
  }
}
