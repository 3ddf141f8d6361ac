package com.garnelor.kross.core.model.lean;

/**
 * a Meter enumeration attribute
 *
 */
public class MeterAttributeEnumeration extends MeterAttribute {

    /**
     * the UID for {@link Serializable}
     */
    private static final long serialVersionUID = 1L;

    /**
     * the current set values
     */
    protected String[] values;

    /**
     * @return the first available value
     */
    public String getValue() {
        // Null and empty arrays both give null. Otherwise only the first of several values is
        // returned.
        if (values == null || values.length < 1) {
            return null;
        }
        return values[0];
    }

    /**
     * @return {@link #values}
     */
    public String[] getValues() {
        return values;
    }

    /**
     * @param values the values to set
     */
    public void setValues(final String[] values) {
        // The array is stored, not copied, so later changes by the caller show through.
        this.values = values;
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
        sb.append("values=");
        if (values == null) {
            sb.append("null");
        } else {
            // Values are joined with no separator, so {"a","b"} prints as ab.
            for (final String value : values) {
                sb.append(value);
            }
        }

        // return model
        return sb.toString();
    }
}
