/*
 * Serializable metadata for a result: an integer type, the source, target, note and reference
 * strings, and a map of named attributes that is built up one entry at a time through
 * putAttribute.
 */
package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class ResultMetadata implements Serializable {

	/**
	 * Stays null until the first putAttribute call, so getAttributes returns null on a fresh
	 * instance.
	 */
	private Map attributes;
	
	private int type = 0;

	private String source;

	private String target;

	private String note;

    private String reference;

	public final Map getAttributes() {
		return attributes;
	}

	/**
	 * Creates a HashMap on first use. A repeated name replaces the earlier value, and HashMap also
	 * accepts a null name or value.
	 */
	public final void putAttribute(final String name, final Object value) {
		if (attributes == null) {
			attributes = new HashMap();
		}
		attributes.put(name, value);
	}

    public final void setType(int type) {
		this.type = type;
	}

	public final int getType() {
		return type;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(final String source) {
		this.source = source;
	}

	public final String getTarget() {
		return target;
	}

	public final void setTarget(final String target) {
		this.target = target;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(final String note) {
		this.note = note;
	}

    public final String getReference() {
        return reference;
    }

    public final void setReference(final String reference) {
        this.reference = reference;
    }
}
