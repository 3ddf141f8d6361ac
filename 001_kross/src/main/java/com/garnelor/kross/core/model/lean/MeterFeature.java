package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A feature of a meter with its selectable values. Visible and editable both default to false.
 */
public final class MeterFeature implements Serializable {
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
     * all values that this model should allow at this feature.
     */
    public final List getPossibleValues() {
        return possibleValues;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /**
     * finds the possible value with the given id, or null if there is none
     */
    public final PossibleValue findPossibleValue(final long fkVariantValue) {
        // A null value list yields null rather than an exception.
        if (possibleValues == null) {
            return null;
        }

        Iterator it = possibleValues.iterator();
        while (it.hasNext()) {
            PossibleValue possibleValue = (PossibleValue) it.next();
            // Compared as primitive longs. If ids repeat, the first match wins.
            if (possibleValue.getId() == fkVariantValue) {
                return possibleValue;
            }
        }
        return null;
    }

    /**
     * @param possibleValues all values of this feature
     */
    public final void setPossibleValues(final List possibleValues) {
        this.possibleValues = possibleValues;
    }

    /**
     * list of all values/ids of this feature that are allowed by using in a given range.
     * considering given range if not null.
     */
    public final List getAllowedValueIds(final ValueRange r) {
        List result = new ArrayList();
        // Like findPossibleValue, a null value list yields no ids.
        if (possibleValues == null) {
            return result;
        }
        Iterator it = possibleValues.iterator();
        while (it.hasNext()) {
            PossibleValue possibleValue = (PossibleValue) it.next();
            // A null range or a null list means unrestricted. Ids are boxed to Long here, so the
            // range list must hold Long elements for contains to match. The result keeps
            // possibleValues order, and range ids unknown to this feature are dropped.
            if (r == null || r.getValues() == null || r.getValues().contains(possibleValue.getId())) {
                result.add(possibleValue.getId());
            }
        }
        return result;
    }

    /**
     * indicates if this feature can be changed by the frontend.
     */
    public final boolean isEditable() {
        return editable;
    }

    public final void setEditable(final boolean editable) {
        this.editable = editable;
    }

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
        indent++;
        sb.append(indentStr);
        sb.append("id=");
        sb.append(id);
        sb.append("\n");
        sb.append(indentStr);
        sb.append("name=");
        sb.append(name);

        sb.append("\n");
        sb.append("\n");
        sb.append(indentStr);
        sb.append("possibleValues size=");
        sb.append(possibleValues == null ? 0 : possibleValues.size());
        sb.append(":\n");
        indentStr += "\t";
        indent++;
        if (possibleValues != null) {
            int i = 0;
            // i advances in the loop header, so null items still use up an index.
            for (Iterator iterator = possibleValues.iterator(); iterator.hasNext(); i++) {
                PossibleValue item = (PossibleValue) iterator.next();
                sb.append(indentStr);
                sb.append("possibleValues [");
                sb.append(i);
                sb.append("]:\n");
                if (item == null) {
                    sb.append(indentStr);
                    sb.append("null item");
                } else {
                    sb.append(item.describe(indent));
                }
                sb.append("\n");
            }

        }
        return sb.toString();
    }

    public final int getOrder() {
        return order;
    }

    public final void setOrder(final int order) {
        this.order = order;
    }

    private String id;

    private LanguageResource name;
    /**
     * all values of this feature
     */
    private List possibleValues;
    /**
     * indicates if this feature should be displayed in any frontend.
     */
    private boolean visible;
    /**
     * indicates if this feature can be changed by the frontend.
     */
    private boolean editable = false;

    private int order;
}
