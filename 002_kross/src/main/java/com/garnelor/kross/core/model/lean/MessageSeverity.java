/*
 * Severities ranked by level, from info at 1 up to error at 3.
 */
package com.garnelor.kross.core.model.lean;

public enum MessageSeverity {
	info(1), warning(2), error(3);

	final int level;

	MessageSeverity(final int level) {
		this.level = level;
	}

	public final int getLevel() {
		return level;
	}
}
