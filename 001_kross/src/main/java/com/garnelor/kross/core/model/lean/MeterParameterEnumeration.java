/*
 * An enumeration parameter whose value type is String, with a list of id and localized text pairs
 * for its choices. toDebugString extends the parent's output with the list size and two lines per
 * entry.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.util.Tuple;

import java.util.List;

/**
 * MeterParameterEnumeration.
 *
 * A MeterParameterEnumeration needs:
 * - a list of translated(localized) Strings
 * -- ids & translations
 */
public class MeterParameterEnumeration extends MeterParameter<String> {

    private static final long serialVersionUID = 1L;

    /** First part is the id; second part is the displayed text */
    protected List<Tuple<String, LanguageResource<String>>> valueList;

    @Override
    public String toDebugString(int indentLevel) {
        StringBuilder sb = new StringBuilder();

        String indent = "";
        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }

        // The parent's debug text comes first. The list header then sits one tab deeper than the
        // caller's level and the entries two tabs deeper, e.g. indentLevel 0 puts 'valueList
        // size=' at one tab and each 'value[n]' line at two.
        sb.append(super.toDebugString(indentLevel));
        indent += "\t";
        indentLevel++;

        sb.append("\n");
        sb.append(indent);
        sb.append("valueList size=");
        sb.append(valueList == null ? 0 : valueList.size());
        sb.append(":\n");
        indent += "\t";
        indentLevel++;

        // A null list prints size 0 and no entries.
        if (valueList != null) {
            int itemIndex = 0;
            for (Tuple<String, LanguageResource<String>> tuple : valueList) {
                sb.append(indent);
                sb.append("value[");
                sb.append(itemIndex);
                sb.append("] id='");
                sb.append(tuple._1);
                sb.append("'\n");
                sb.append(indent);
                sb.append("value[");
                sb.append(itemIndex);
                sb.append("] value='");
                // The text is printed through LanguageResource's toString, and the second part of
                // each tuple must be non-null here.
                sb.append(tuple._2.toString()); // TODO use real language
                sb.append("'\n");

                itemIndex++;
            }
        }

        return sb.toString();
    }

    public List<Tuple<String, LanguageResource<String>>> getValueList() {
        return valueList;
    }

    public void setValueList(List<Tuple<String, LanguageResource<String>>> valueList) {
        this.valueList = valueList;
    }
}
