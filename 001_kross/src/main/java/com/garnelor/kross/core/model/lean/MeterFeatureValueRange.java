/*
 * Allowed value ids of a feature as used in filter rules. A null list allows every id; otherwise
 * isAllowed answers by list membership.
 */
package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * A (truncated) range of value ids of a MeterFeature, as used in filter rules.
 * A null range allows all values.
 *
 */
public class MeterFeatureValueRange implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<Long> featureValueRange;

    /**
     * Leaves the list null, so this range allows every value.
     */
    public MeterFeatureValueRange() {

    }

    public MeterFeatureValueRange(long singleValue) {
        featureValueRange = new ArrayList<>();
        featureValueRange.add(singleValue);
    }

    public List<Long> getFeatureValueRange() {
        return featureValueRange;
    }

    public void setFeatureValueRange(List<Long> featureValueRange) {
        this.featureValueRange = featureValueRange;
    }

    /**
     * An empty list allows no id at all, unlike null. The long is boxed to Long, so contains
     * matches stored ids by equals.
     */
    public boolean isAllowed(long valueId) {
        if (featureValueRange == null) {
            return true;
        } else {
            return featureValueRange.contains(valueId);
        }
    }

    public String toDebugString(int indentLevel) {
        StringBuilder sb = new StringBuilder();

        String indent = "";
        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }
        sb.append(indent);
        // super.toString() is Object's version, not the override below, so the header is the class
        // name with its hash.
        String original = super.toString();
        sb.append(original.substring(original.lastIndexOf('.') + 1));
        sb.append(":\n");

        indent += "\t";
        indentLevel++;

        sb.append(indent);
        sb.append("featureValueRange=");
        sb.append(featureValueRange);

        return sb.toString();
    }

    @Override
    public String toString() {
        // '[null]' tells an allow-all range apart from an empty one, which prints '[]'.
        if (this.featureValueRange == null) {
            return "[null]";
        }
        return this.featureValueRange.toString();
    }
}
