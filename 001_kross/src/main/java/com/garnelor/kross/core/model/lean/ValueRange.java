package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.List;

public final class ValueRange implements Serializable
{
    /**
     * list of values on this feature for a specific component
     */
    private List values;

    public final List getValues()
    {
        return values;
    }

    public final void setValues(final List values)
    {
        this.values = values;
    }

    /**
     * @param idx
     * @return true if the value list is null or contains the given value
     */
    public final boolean contains(final long idx)
    {
        // idx is boxed to Long, so the list must hold Long values to match. A null list allows
        // every value, while an empty list allows none.
        return values == null ? true : this.values.contains(idx);
    }

    public final String describe(int indent)
    {
        String indentStr = "";
        for (int i = 0; i < indent; i++)
        {
            indentStr += "\t";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(indentStr);
        String s = super.toString();
        sb.append(s.substring(s.lastIndexOf('.') + 1));
        sb.append(":\n");
        indentStr += "\t";
        sb.append(indentStr);
        sb.append("featureValueRange=");
        sb.append(values);
        return sb.toString();
    }

    @Override
    public final String toString()
    {
        // Prints "[null]" for an unrestricted range, so it is not confused with "[]", which allows
        // nothing.
        return values == null ? "[null]" : values.toString();
    }
}
