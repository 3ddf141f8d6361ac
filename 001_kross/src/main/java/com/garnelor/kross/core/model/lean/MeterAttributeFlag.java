package com.garnelor.kross.core.model.lean;

/**
 * a Meter flag attribute
 *
 */
public class MeterAttributeFlag extends MeterAttribute {

    /**
     * the UID for {@link Serializable}
     */
    private static final long serialVersionUID = 1L;

    /**
     * the current value
     */
    protected boolean flag;

    /**
     * @return {@link #flag}
     */
    public boolean isFlagSet() {
        // The flag is false until setFlag is called.
        return flag;
    }

    /**
     * @param flag the flag to set
     */
    public void setFlag(final boolean flag) {
        this.flag = flag;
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
        sb.append("flag=");
        // The flag prints as TRUE or FALSE, not as Java's lower-case boolean text.
        sb.append(flag ? "TRUE" : "FALSE");

        // return model
        return sb.toString();
    }
}
