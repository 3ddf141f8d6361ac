/*
 * Abstract base of the calculation statuses. It holds a Severity that subclass constructors set
 * and implements validate and describe. equals delegates to validate, which compares only the
 * runtime class and the severity and can log at debug level why two objects differ. hashCode uses
 * only the severity, which matches that definition. Fields added by subclasses take part in
 * neither method, so two instances of one subclass with equal severity compare equal even when
 * their other data differs.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.core.util.Checker;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * States that can be carried by exceptions, each with a {@link Severity}.
 * 
 * @see StatusException
 */
public abstract class Status implements Checker, Serializable {

  /**
   * Subclasses assign this in their constructors; it stays null if one does not.
   */
  protected Severity severity;

  public final Severity getSeverity() {
    return severity;
  }

  /**
   * Example: a null severity gives 31 * 1 + 0 = 31; equal instances share a severity and therefore
   * a hash.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = (prime * result) + ((severity == null) ? 0 : severity.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality without logging: a null logger and debug set to false.
    return validate(obj, null, false);
  }

  @Override
  public final boolean validate(final Object obj, final org.slf4j.Logger log, final boolean debug) {
    Logger myLog = log;
    // A logger is only looked up when debug is on and none was passed. With debug off, myLog may
    // stay null, which causes no error because every call on it is inside a debug check.
    if (debug && myLog == null) {
      myLog = LoggerFactory.getLogger(getClass());
    }
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      if (debug) {
        myLog.debug(new StringBuilder().append("[").append(getClass())
            .append("] compared instance is null").toString());
      }
      return false;
    }
    // Requires the exact same class rather than instanceof, so a subclass never equals its parent
    // and equals stays symmetric.
    if (!getClass().equals(obj.getClass())) {
      if (debug) {
        myLog.debug(new StringBuilder().append("[").append(getClass())
            .append("] compared instance is of wrong class [").append(obj.getClass()).append("]")
            .toString());
      }
      return false;
    }
    Status other = (Status) obj;
    // Null-safe comparison: two null severities count as equal, and a null against a non-null
    // severity does not.
    if (severity == null) {
      if (other.severity != null) {
        if (debug) {
          myLog.debug(new StringBuilder().append("[").append(getClass())
              .append("] field [severity] is null but compared field is not null [")
              .append(other.severity).append("]").toString());
        }
        return false;
      }
    } else if (other.severity == null) {
      if (debug) {
        myLog.debug(new StringBuilder().append("[").append(getClass())
            .append("] field [severity] is not null [").append(severity)
            .append("] but compared field is null").toString());
      }
      return false;
    } else if (!severity.equals(other.severity)) {
      if (debug) {
        myLog.debug(new StringBuilder().append("[").append(getClass())
            .append("] field [severity] values are not equal. this=[").append(severity)
            .append("], other=[").append(other.severity).append("]").toString());
      }
      return false;
    }
    return true;
  }

  @Override
  public final String describe(final int indentLevel) {
    StringBuilder builder = new StringBuilder();

    String indent = "";
    // Builds one tab per level; zero or a negative level gives no indent. For example, level 1
    // puts one tab before the class name and two before the severity line.
    for (int i = 0; i < indentLevel; i++) {
      indent += "\t";
    }
    builder.append(indent);
    builder.append(getClass().getSimpleName());
    builder.append(" [@");
    // With the hashCode above, instances of equal severity print the same hex value unless a
    // subclass overrides hashCode, so this value does not identify an instance.
    builder.append(Integer.toHexString(this.hashCode()));
    builder.append("]");
    String indent2 = indent + "\t";
    builder.append("\n");
    builder.append(indent2);
    builder.append("severity");
    if (severity == null) {
      builder.append(" [null]");
    } else {
      builder.append(" [");
      builder.append(severity);
      builder.append("]");
    }
    return builder.toString();
  }
}
