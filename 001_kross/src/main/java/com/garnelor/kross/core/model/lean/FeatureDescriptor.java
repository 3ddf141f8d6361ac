/*
 * Holds the descriptive data of one feature: id, localized name, GUI flag, lookup id and table,
 * default value and position. It exposes them as final getters and setters that do no checking.
 * All fields keep Java defaults (null, false, 0) until set. describe renders the fields as
 * indented multi-line text; subclasses such as TypedFeature and ValueListFeature call it first and
 * append their own lines.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public abstract class FeatureDescriptor implements Serializable {
	/**
	 * id of this feature.
	 */
	private String id;
	private LanguageResource name;
	private boolean showInGui;
	private String lookupById;
	private Map lookupTable;
	private Object defaultValue;
	private int position;

	/**
	 * id of this feature.
	 */
	public final String getId() {
		return id;
	}

	public final void setId(final String id) {
		this.id = id;
	}

	public final LanguageResource getName() {
		return name;
	}

	public final void setName(final LanguageResource name) {
		this.name = name;
	}

	/**
	 * Indentation is one tab per level, so describe(1) puts the header at one tab, each field at
	 * two and each lookup entry at three; zero or a negative indent gives no tabs.
	 */
	public String describe(int indent) {
		String indentStr = "";
		for (int i = 0; i < indent; i++) {
			indentStr += "\t";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(indentStr);
		// Object.toString yields the full class name, '@' and a hex hash code, so cutting after
		// the last dot leaves the runtime simple name with its hash, e.g. TypedFeature@ followed
		// by the hash.
		String s = super.toString();
		sb.append(s.substring(s.lastIndexOf('.') + 1));
		sb.append(":\n");
		indentStr += "\t";
		sb.append(indentStr);
		sb.append("id=");
		sb.append(id);
		sb.append("\n");
		sb.append(indentStr);
		sb.append("name=");
		sb.append(name);
		sb.append("\n");
		sb.append(indentStr);
		sb.append("showInGui=");
		sb.append(showInGui);
		sb.append("\n");
		sb.append(indentStr);
		sb.append("defaultValue=");
		sb.append(defaultValue);
		sb.append("\n");
		sb.append(indentStr);
		sb.append("lookupById=");
		sb.append(lookupById);
		sb.append("\n");
		sb.append(indentStr);
		sb.append("lookupTable size=");
		// A null table is reported as size 0 and its entry block is skipped.
		sb.append(lookupTable == null ? 0 : lookupTable.size());
		sb.append(":\n");
		indentStr += "\t";
		if (lookupTable != null) {
			int i = 0;
			Iterator iterator = lookupTable.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// Every key must be a String, or the cast throws ClassCastException part way
				// through the dump.
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				sb.append(indentStr);
				sb.append("entry[");
				sb.append(i);
				sb.append("]\n\t");
				sb.append(indentStr);
				sb.append(key);
				sb.append("\n");
				sb.append(indentStr);
				sb.append("value[");
				sb.append(i);
				sb.append("]\n");
				sb.append(value);
				sb.append("\n");
				i++;
			}
		}
		return sb.toString();
	}

	public final boolean isShowInGui() {
		return showInGui;
	}

	public final void setShowInGui(final boolean showInGui) {
		this.showInGui = showInGui;
	}

	public final String getLookupById() {
		return lookupById;
	}

	public final void setLookupById(final String lookupById) {
		this.lookupById = lookupById;
	}

	public final Map getLookupTable() {
		return lookupTable;
	}

	public final void setLookupTable(final Map lookupTable) {
		this.lookupTable = lookupTable;
	}

	public final Object getDefaultValue() {
		return defaultValue;
	}

	public final void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}
}
