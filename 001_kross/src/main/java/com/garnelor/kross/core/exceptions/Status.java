/*
 * Base for status records that carry a severity and can be compared and dumped for debugging.
 * Equality looks only at the exact runtime class and the severity, and hashCode uses the same
 * single field so the two stay consistent. The three-argument equals can log which check failed,
 * and the one-argument form calls it with logging off. toDebugString prints the class name, the
 * hash in hex and the severity.
 */
package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.util.Debuggable;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for status messages.
 * 
 */
public abstract class Status implements Serializable, Debuggable {

	/**
	 * The serialVersionUID of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Enumeration of the severity levels.
	 */
	public enum Severity {
		/**
		 * Levels rise with criticality; StatusException.hasSeverity uses a >= comparison on them,
		 * so an error (3) satisfies a query for warning (2).
		 */
		info(1), warning(2), error(3);

		/**
		 * A logical integer indicating the severity level.
		 */
		private final int level;

		private Severity(int level) {
			this.level = level;
		}

		/**
		 * Returns the level of this severity level.
		 * 
		 * @return The level of this severity level.
		 */
		public int getLevel() {
			return level;
		}
	}

	/**
	 * Severity level of the status message. Higher means more critical.
	 */
	protected Severity severity;

	/**
	 * @return the severity
	 */
	public Severity getSeverity() {
		return severity;
	}

	/**
	 * @param severity
	 *            the severity to set
	 */
	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only severity feeds the hash, matching equals; a null severity gives 31 * 1 + 0 = 31.
		result = prime * result + ((severity == null) ? 0 : severity.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Passes no logger and debugging off, so none of the logging branches run.
		return equals(obj, null, false);
	}

	@Override
	public boolean equals(Object object, Logger logger, boolean enableDebugging) {
		// A logger for the runtime class is created only when debugging is on; every logger call
		// below is guarded by enableDebugging, so a null logger is never used.
		if (enableDebugging && logger == null) {
			logger = LoggerFactory.getLogger(getClass());
		}
		if (this == object) {
			return true;
		}
		if (object == null) {
			if (enableDebugging)
				logger.debug("[" + getClass() + "] compared instance is null");
			return false;
		}
		// Requires the exact same class rather than instanceof, so a subclass instance never
		// equals a base-class instance and the check stays symmetric.
		if (!getClass().equals(object.getClass())) {
			if (enableDebugging)
				logger.debug("[" + getClass() + "] compared instance is of wrong class [" + object.getClass() + "]");
			return false;
		}
		Status other = (Status) object;
		// Two null severities count as equal; otherwise both must be non-null and the same enum
		// constant.
		if (severity == null) {
			if (other.severity != null) {
				if (enableDebugging) {
					logger.debug("[" + getClass() + "] field [severity] is null but compared field is not null ["
							+ other.severity + "]");
				}
				return false;
			}
		} else {
			if (other.severity == null) {
				if (enableDebugging) {
					logger.debug("[" + getClass() + "] field [severity] is not null [" + severity
							+ "] but compared field is null");
				}
				return false;
			}
			if (!severity.equals(other.severity)) {
				if (enableDebugging) {
					logger.debug("[" + getClass() + "] field [severity] values are not equal. this=[" + severity
							+ "], other=[" + other.severity + "]");
				}
				return false;
			}
		}
		return true;
	}

	@Override
	public String toDebugString(int indentLevel) {
		StringBuilder sb = new StringBuilder();
		String indent = "";
		// Builds one tab per level; zero or a negative level gives no indent.
		for (int i = 0; i < indentLevel; ++i) {
			indent += "\t";
		}
		sb.append(indent);
		sb.append(getClass().getSimpleName());
		sb.append(" [@");
		// This is the severity-based hashCode, not an identity hash, so same-class statuses with
		// equal severity print the same value.
		sb.append(Integer.toHexString(hashCode()));
		sb.append("]");
		indent += "\t";
		++indentLevel;
		sb.append("\n");
		sb.append(indent);
		sb.append("severity");
		if (severity == null) {
			sb.append(" [null]");
		} else {
			sb.append(" [");
			sb.append(severity);
			sb.append("]");
		}
		return sb.toString();
	}

}
