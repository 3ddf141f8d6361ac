/*
 * ResultBase whose payload is a raw list of values, kept as the reference it is given.
 */
package com.garnelor.kross.core.model.lean;

import java.util.List;

public final class ListResult extends ResultBase {

	private List values;

	public final List getValues() {
		return values;
	}

	public final void setValues(final List values) {
		this.values = values;
	}
}
