/*
 * Holds a min/max range of physical attributes for a meter, bound to the physical type given at
 * construction. setValue checks each bound that is present against that type, and toDebugString
 * appends the range's own string form after the parent's debug text.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 *
 * A meter attribute holding a range of physical values.
 *
 * A parameter value needs:
 * - the declared type
 * - value range (min, max)
 *
 */
public class MeterAttributePhysicalValueRange extends MeterAttribute {

    private static final long serialVersionUID = 1L;

    protected final PhysicalAttributeType type;
    protected Range<PhysicalAttribute> value;

    public MeterAttributePhysicalValueRange(PhysicalAttributeType type) {
        this.type = type;
    }

    public Range<PhysicalAttribute> getValue() {
        return value;
    }

    public void setValue(Range<PhysicalAttribute> value) {
        this.value = value;

        // A null range and null bounds are accepted without a check, so a range with only min or
        // only max set passes.
        if (value != null) {
            PhysicalAttributeType invalidType = null;

            if (value.getMin() != null && value.getMin().getType() != type) {
                invalidType = value.getMin().getType();
            }
            // Max is checked after min, so when both bounds have a wrong type the error names the
            // max's type.
            if (value.getMax() != null && value.getMax().getType() != type) {
                invalidType = value.getMax().getType();
            }

            if (invalidType != null) {
                throw new IllegalArgumentException("this instance is of type '" + type + "'. cannot assign value with type '" + invalidType + "'");
            }
        }
    }

    public PhysicalAttributeType getType() {
        return type;
    }

    @Override
    public String toDebugString(int indentLevel) {
        StringBuilder sb = new StringBuilder();

        String indent = "";
        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }

        sb.append(super.toDebugString(indentLevel));
        indent += "\t";
        indentLevel++;

        sb.append("\n");
        sb.append(indent);
        sb.append("value=");
        // Printed with the range's toString rather than as nested debug output.
        sb.append(value);

        return sb.toString();
    }
}
