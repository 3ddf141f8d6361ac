package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.Range;

/**
 * a meter factor range attribute
 *
 */
public class MeterAttributeFactorRange extends MeterAttribute {

    /**
     * the UID for {@link Serializable}
     */
    private static final long serialVersionUID = 1L;

    /**
     * the current value
     */
    protected Range<Double> value;

    /**
     * @return {@link #value}
     */
    public Range<Double> getValue() {
        // The value may be null until setValue is called. Nothing here checks the range bounds.
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(final Range<Double> value) {
        // The value is stored as given, and null clears it.
        this.value = value;
    }

    /* (non-Javadoc)
     * @see com.garnelor.kross.core.model.lean.MeterAttribute#toDebugString(int)
     */
    @Override
    public String toDebugString(final int indentLevel) {
        final StringBuilder sb = new StringBuilder();
        String indent = "";
        for (int i=0; i<indentLevel; i++) {
            indent += "\t";
        }

        // write class name
        sb.append(super.toDebugString(indentLevel));

        indent += "\t";
        int indentLevel2 = indentLevel+1;

        // add fields
        sb.append("\n");
        sb.append(indent);
        sb.append("value=");
        // This uses Range's own toString, and an unset value prints as null.
        sb.append(value);

        // return model
        return sb.toString();
    }
}
