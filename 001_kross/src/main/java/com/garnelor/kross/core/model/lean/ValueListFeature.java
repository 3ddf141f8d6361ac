/*
 * Feature whose value is picked from a list of AnchorPair items, each pairing an id with a
 * LanguageResource label; describe extends the inherited dump with the list size and entries.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.util.AnchorPair;

import java.util.Iterator;
import java.util.List;

/**
 * this Feature value can be from a predefined list.
 */
public final class ValueListFeature extends FeatureDescriptor {
	private List values;

	/**
	 * list of selectable <code>AnchorPair</code> items (id and <code>LanguageResource</code>).
	 */
	public final List getValues() {
		return values;
	}

	public final void setValues(List values) {
		this.values = values;
	}

	@Override
	public final String describe(int indent) {

		StringBuilder sb = new StringBuilder();

		String indentStr = "";
		for (int i = 0; i < indent; i++) {
			indentStr += "\t";
		}

		sb.append(super.describe(indent));
		indentStr += "\t";
		sb.append("\n");
		sb.append(indentStr);
		sb.append("valueList size=");
		// A null list is shown as size 0 and no entries follow.
		if (values == null) {
			sb.append(0);
		} else {
			sb.append(values.size());
		}
		sb.append(":\n");
		indentStr += "\t";

		if (values != null) {

			int i = 0;
			for (Iterator iterator = values.iterator(); iterator.hasNext(); i++) {
				// Each element must be an AnchorPair whose first is a String and whose second is a
				// non-null LanguageResource, or the casts throw ClassCastException or toString
				// throws NullPointerException.
				AnchorPair item = (AnchorPair) iterator.next();
				sb.append(indentStr);
				sb.append("value[");
				sb.append(i);
				sb.append("] id='");
				sb.append((String) item.first);
				sb.append("'\n");
				sb.append(indentStr);
				sb.append("value[");
				sb.append(i);
				sb.append("] value='");
				sb.append(((LanguageResource) item.second).toString());
				sb.append("'\n");
			}
		}
		return sb.toString();
	}
}
