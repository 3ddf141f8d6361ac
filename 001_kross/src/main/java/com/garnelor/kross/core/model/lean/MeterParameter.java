/*
 * Abstract base for meter parameters that carry values of type T: an id, a localized name, a GUI
 * visibility flag, a default value, a sort position and an optional string-keyed lookup table.
 * lookupValue reads from that table, while lookupById is only stored and printed here.
 * toDebugString writes the shared fields, and MeterParameterEnumeration calls it first before
 * adding its own lines.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;
import java.util.Map;
import java.util.Map.Entry;

/**
 * MeterParameter with template type for its values.
 *
 * A MeterParameter has:
 * - id (of the parameter)
 * - name
 * - a flag if it is shown in the gui
 * - default value
 * - sort position
 *
 * A value of a MeterParameter can be looked up by id in its lookup table.
 *
 */
public abstract class MeterParameter<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected LanguageResource<String> name;
    protected boolean showInGui;

    /**
     * Kept alongside the lookup table; in this class only the getter and the debug output read it.
     */
    protected String lookupById;
    /**
     * Maps a string key to a value of type T; may stay null.
     */
    protected Map<String, T> lookupTable;

    protected T defaultValue;

    protected int sortPosition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LanguageResource<String> getName() {
        return name;
    }

    public void setName(LanguageResource<String> name) {
        this.name = name;
    }

    public String toDebugString(int indentLevel) {
        StringBuilder sb = new StringBuilder();

        String indent = "";
        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }
        sb.append(indent);
        // Object.toString uses the runtime class, so a subclass instance prints its own simple
        // name, e.g. 'MeterParameterEnumeration@' followed by a hash.
        String original = super.toString();
        sb.append(original.substring(original.lastIndexOf('.') + 1));
        sb.append(":\n");

        indent += "\t";
        indentLevel++;

        sb.append(indent);
        sb.append("id=");
        sb.append(id);

        sb.append("\n");
        sb.append(indent);
        sb.append("name=");
        // Printed through LanguageResource's toString rather than in a chosen language.
        sb.append(name); // TODO add real language

        sb.append("\n");
        sb.append(indent);
        sb.append("showInGui=");
        sb.append(showInGui);

        sb.append("\n");
        sb.append(indent);
        sb.append("defaultValue=");
        sb.append(defaultValue);

        sb.append("\n");
        sb.append(indent);
        sb.append("lookupById=");
        sb.append(lookupById);

        sb.append("\n");
        sb.append(indent);
        sb.append("lookupTable size=");
        sb.append(lookupTable == null ? 0 : lookupTable.size());
        sb.append(":\n");
        indent += "\t";
        indentLevel++;
        // A null table prints size 0 and no entries.
        if (lookupTable != null) {
            int itemIndex = 0;
            for (Entry<String, T> entry : lookupTable.entrySet()) {
                String key = entry.getKey();
                T value = entry.getValue();

                sb.append(indent);
                sb.append("entry[");
                sb.append(itemIndex);
                // The key sits one tab deeper than the 'entry[n]' line because the extra tab comes
                // before the indent.
                sb.append("]\n\t");
                sb.append(indent);
                sb.append(key);
                sb.append("\n");
                sb.append(indent);
                sb.append("value[");
                sb.append(itemIndex);
                sb.append("]\n");
                // The value is appended through String.valueOf with no indent; a null value prints
                // 'null'.
                sb.append(value);
                sb.append("\n");

                itemIndex++;
            }
        }

        return sb.toString();
    }

    public boolean isShowInGui() {
        return showInGui;
    }

    public void setShowInGui(boolean showInGui) {
        this.showInGui = showInGui;
    }

    public String getLookupById() {
        return lookupById;
    }

    public void setLookupById(String lookupById) {
        this.lookupById = lookupById;
    }

    public Map<String, T> getLookupTable() {
        return lookupTable;
    }

    public void setLookupTable(Map<String, T> lookupTable) {
        this.lookupTable = lookupTable;
    }

    public T lookupValue(String lookupId) {
        // Returns null both when there is no table and when the key is absent, so callers cannot
        // tell the two cases apart. The default value is not substituted.
        if (lookupTable == null) {
            return null;
        }
        return lookupTable.get(lookupId);
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getSortPosition() {
        return sortPosition;
    }

    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition;
    }
}
