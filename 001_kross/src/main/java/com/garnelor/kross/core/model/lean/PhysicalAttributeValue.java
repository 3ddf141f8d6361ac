package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 * Wrapper that provides access to a {@link PhysicalAttribute}.
 * extended from {@link Attribute}
 */
public class PhysicalAttributeValue extends Attribute {

    private PhysicalAttributeType type;
    /**
     * the current value
     */
    private PhysicalAttribute value;

    /**
     * @param type type of physical attribute this Instance can hold
     */
    public PhysicalAttributeValue(final PhysicalAttributeType type) {
        // The type is fixed here and has no setter, so every later value is checked against it.
        this.type = type;
    }

    /**
     * @return the value
     */
    public final PhysicalAttribute getValue() {
        return value;
    }

    /**
     * sets value if (and only if) the given value has the correct type.
     * 
     * @param value the value to set
     */
    public final void setValue(final PhysicalAttribute value) {
        // Null is always accepted and clears the value. A non-null value must have exactly this
        // instance's type, or an IllegalArgumentException is thrown and the old value stays.
        if (value != null) {
            if (this.type != value.getType()) {
                throw new IllegalArgumentException("this instance is of type '" + this.type
                        + "'. cannot assign value with type '" + value.getType() + "'");
            }
        }
        this.value = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garnelor.kross.core.model.lean.Attribute#describe(int)
     */
    @Override
    public final String describe(int indent) {
        StringBuilder sb = new StringBuilder();
        String indentStr = "";
        for (int i = 0; i < indent; i++) {
            indentStr += "\t";
        }
        sb.append(super.describe(indent));
        indentStr += "\t";
        // Raised so the nested value describes itself one level deeper than this attribute's own
        // lines.
        indent++;
        sb.append("\n");
        sb.append(indentStr);
        sb.append("value=");
        if (value == null) {
            sb.append("null");
        } else {
            sb.append("\n");
            sb.append(value.describe(indent));
        }
        return sb.toString();
    }

    /**
     * @return the type
     */
    public final PhysicalAttributeType getType() {

        return type;
    }

}
