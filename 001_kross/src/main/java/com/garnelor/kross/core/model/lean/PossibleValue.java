/*
 * Describes one selectable value of a meter feature. Its numeric id is what
 * MeterFeature.findPossibleValue and getAllowedValueIds compare and collect. It also holds a name,
 * default and custom labels, a fixed flag and a sort order. Apart from getLabel, the accessors
 * only read or write fields.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;

public final class PossibleValue implements Serializable {
    private long id;
    protected String name;

    private LanguageResource defaultLabel;
    private LanguageResource customLabel;

    private boolean fixed;
    private int sortOrder;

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

    /**
     * Prints the simple class name with hash at the given depth, then id and name one tab deeper;
     * no trailing newline is added, so callers such as MeterFeature.describe append it.
     */
    public final String describe(int indent) {
        String indentStr = "";
        for (int i = 0; i < indent; i++) {
            indentStr += "\t";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(indentStr);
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

        return sb.toString();
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final LanguageResource getDefaultLabel() {
        return defaultLabel;
    }

    public final void setDefaultLabel(final LanguageResource defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    public final LanguageResource getLabel() {
        // A null custom label falls back to the default one, so setCustomLabel(null) restores the
        // default.
        return customLabel == null ? defaultLabel : customLabel;
    }

    public final void setCustomLabel(final LanguageResource customLabel) {
        this.customLabel = customLabel;
    }


    public final boolean isFixed() {
        return fixed;
    }


    public final void setFixed(final boolean value) {
        this.fixed = value;
    }
}
