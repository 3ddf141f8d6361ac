/*
 * Holds one physical attribute value for a meter, tied to the physical type fixed at construction.
 * setValue rejects values whose type differs, and toDebugString adds the value to the parent's
 * debug text, nested one indent level deeper.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 *
 * A meter attribute holding a physical value.
 *
 * A parameter value needs:
 * - the declared type
 * - value
 *
 */
public class MeterAttributePhysicalValue extends MeterAttribute {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed in the constructor; each non-null value passed to setValue is checked against it.
     */
    protected final PhysicalAttributeType type;
    protected PhysicalAttribute value;

    public MeterAttributePhysicalValue(PhysicalAttributeType type) {
        this.type = type;
    }

    public PhysicalAttribute getValue() {
        return value;
    }

    public void setValue(PhysicalAttribute value) {
        this.value = value;

        // Null clears the value without a type check. Otherwise the types are compared with !=,
        // and a mismatch throws IllegalArgumentException.
        if (value != null && type != value.getType()) {
            throw new IllegalArgumentException("this instance is of type '" + type + "'. cannot assign value with type '" + value.getType() + "'");
        }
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
        if (value == null) {
            sb.append("null");
        } else {
            sb.append("\n");
            sb.append(value.toDebugString(indentLevel++));
        }

        return sb.toString();
    }

    public PhysicalAttributeType getType() {
        return type;
    }
}
