/*
 * Abstract serializable base for computed results, holding a name, a unit, a label, a validity
 * flag, an untyped value with a precision, and a raw attribute map. Every accessor is final, so
 * subclasses can add fields but cannot change how these behave.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;
import java.util.Map;

public abstract class ResultBase implements Serializable {
	private String name;
	private LanguageResource unit;
	/**
	 * Starts false, so a result counts as invalid until setValid(true) is called.
	 */
	private boolean valid;
	private String label;
	private Map attributes;
	private Object value;
	/**
	 * Stays 0 until setPrecision is called.
	 */
	private int precision;

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final LanguageResource getUnit() {
		return unit;
	}

	public final void setUnit(final LanguageResource unit) {
		this.unit = unit;
	}

	public final boolean isValid() {
		return valid;
	}

	public final void setValid(final boolean valid) {
		this.valid = valid;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	public final Map getAttributes() {
		return attributes;
	}

	public final void setAttributes(final Map attributes) {
		this.attributes = attributes;
	}

	public final Object getValue() {
		return value;
	}

	public final void setValue(final Object value) {
		this.value = value;
	}

	public final int getPrecision() {
		return precision;
	}

	public final void setPrecision(final int precision) {
		this.precision = precision;
	}
}
