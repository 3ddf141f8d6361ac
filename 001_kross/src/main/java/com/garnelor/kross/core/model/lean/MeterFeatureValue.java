/*
 * A single selectable value of a meter feature: a numeric id, an internal name, localized display
 * and filter names, a default flag for filters and a sort position. getFilterName falls back to
 * the display name, and toDebugString prints only the id and the name.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;

/**
 *
 * A single value of a feature of a Meter.
 *
 */
public class MeterFeatureValue implements Serializable {

    private static final long serialVersionUID = 1L;

    protected long id;
    protected String name;
    protected LanguageResource<String> displayName;
    protected LanguageResource<String> filterName;
    protected boolean filterDefault;
    protected int sortPosition;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toDebugString(int indentLevel) {
        StringBuilder sb = new StringBuilder();

        String indent = "";
        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }
        sb.append(indent);
        // Object.toString gives the fully qualified class name, then '@' and a hash. Cutting after
        // the last '.' keeps e.g. 'MeterFeatureValue@1b6d3586'.
        String original = super.toString();
        sb.append(original.substring(original.lastIndexOf('.') + 1));
        sb.append(":\n");

        // Fields print one tab deeper than the header; with indentLevel 2 the header gets two tabs
        // and 'id=' gets three.
        indent += "\t";
        indentLevel++;

        sb.append(indent);
        sb.append("id=");
        sb.append(id);

        sb.append("\n");
        sb.append(indent);
        sb.append("name=");
        sb.append(name);

        return sb.toString();
    }

    public int getSortPosition() {
        return sortPosition;
    }

    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition;
    }

    public LanguageResource<String> getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LanguageResource<String> displayName) {
        this.displayName = displayName;
    }

    public LanguageResource<String> getFilterName() {
        // When no filter name was set, the display name is used, so filters show the same label
        // unless one is set explicitly.
        return this.filterName == null ? this.displayName : this.filterName;
    }

    public void setFilterName(LanguageResource<String> filterName) {
        this.filterName = filterName;
    }

    public boolean isFilterDefault() {
        return this.filterDefault;
    }

    public void setFilterDefault(boolean filterDefault) {
        this.filterDefault = filterDefault;
    }
}
