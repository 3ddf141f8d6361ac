package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 * sets value if (and only if) the given range's values have the correct type.
 * extended from {@link Attribute}
 *
 */
public final class RangeValue extends Attribute {
    /**
     * the range to set. warning: min and max values MUST be of the same
     * {@link PhysicalAttributeType}
     */
    private Range range;
    /**
     * type of accepted value
     */
    private PhysicalAttributeType type;

    /**
     * @param type type of physical attribute this Instance can hold
     */
    public RangeValue(final PhysicalAttributeType type) {
        this.type = type;
    }

    /**
     * @return the range
     */
    public final Range getRange() {
        return range;
    }

    /**
     * sets value if (and only if) the given range's values have the correct
     * type.
     * 
     * @param range the range to set. warning: min and max values MUST be of the
     *            same {@link PhysicalAttributeType}
     */
    public final void setRange(final Range range) {
        PhysicalAttributeType currentType = null;

        // The range must not be null, and non-null bounds must be PhysicalAttribute or the cast
        // fails. A null bound is skipped and never causes a type error.
        if (range.getMin() != null && ((PhysicalAttribute) range.getMin()).getType() != this.type) {
            currentType = ((PhysicalAttribute) range.getMin()).getType();
        }

        // Checked after min, so if both bounds have the wrong type, the message names the max's
        // type.
        if (range.getMax() != null && ((PhysicalAttribute) range.getMax()).getType() != this.type) {
            currentType = ((PhysicalAttribute) range.getMax()).getType();
        }

        if (currentType != null) {
            throw new IllegalArgumentException("this instance is of type '" + this.type
                    + "'. cannot assign value with type '" + currentType + "'");
        }
        this.range = range;
    }

    /**
     * @return fixed physical attribute type
     */
    public final PhysicalAttributeType getType() {
        return type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garnelor.kross.core.model.lean.Attribute#describe(int)
     */
    @Override
    public final String describe(final int indent) {
        StringBuilder sb = new StringBuilder();
        String indentStr = "";
        for (int i = 0; i < indent; i++) {
            indentStr += "\t";
        }
        sb.append(super.describe(indent));
        // Only the string is deepened, because the range is appended through its toString and
        // takes no indent.
        indentStr += "\t";
        sb.append("\n");
        sb.append(indentStr);
        sb.append("value=");
        sb.append(range);
        return sb.toString();
    }

}
