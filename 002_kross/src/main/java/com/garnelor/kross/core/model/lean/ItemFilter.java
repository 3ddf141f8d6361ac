/*
 * Optional list of ids used to narrow a selection, where a null list means no restriction.
 */
package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.List;

public final class ItemFilter implements Serializable {

	private List ids;

	public ItemFilter() {
	}

	public final List getIds() {
		return ids;
	}

	public final void setIds(final List ids) {
		this.ids = ids;
	}

	/**
	 * The long argument is boxed to Long, so ids stored as Integer never match.
	 */
	public final boolean matches(final long id) {
		if (ids == null) {
			return true;
		} else {
			return ids.contains(id);
		}
	}

	@Override
	public final String toString() {
		if (ids == null) {
			return "[null]";
		} else {
			return ids.toString();
		}
	}
}
