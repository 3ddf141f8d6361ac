/*
 * Serializable record of one catalog entry, holding a numeric id, a name, a count, a resolved flag
 * and two units. The base unit and an optional override unit are stored separately, and callers
 * read the unit in force through getEffectiveUnit.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;

public final class CatalogItem implements Serializable {

	private long id;

	protected String name;

	private LanguageResource unit;

	private LanguageResource overrideUnit;

	private boolean resolved;

	private int count;

	public final long getId() {
		return id;
	}

	public final void setId(final long id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(final int count) {
		this.count = count;
	}

	public final LanguageResource getUnit() {
		return unit;
	}

	public final void setUnit(final LanguageResource unit) {
		this.unit = unit;
	}

	/**
	 * Returns overrideUnit when it is non-null and unit otherwise, so setting the override back to
	 * null restores the base unit. No getter exposes the override on its own.
	 */
	public final LanguageResource getEffectiveUnit() {
		if (overrideUnit == null) {
			return unit;
		} else {
			return overrideUnit;
		}
	}

	public final void setOverrideUnit(final LanguageResource overrideUnit) {
		this.overrideUnit = overrideUnit;
	}

	public final boolean isResolved() {
		return resolved;
	}

	public final void setResolved(final boolean resolved) {
		this.resolved = resolved;
	}
}
