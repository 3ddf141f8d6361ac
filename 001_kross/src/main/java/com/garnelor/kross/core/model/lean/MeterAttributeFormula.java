package com.garnelor.kross.core.model.lean;

import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * 
 * a Meter formula attribute. Formulas are stored in String form and can contain references to the given parameters.
 *
 */
public class MeterAttributeFormula extends MeterAttribute {

    /**
     * the UID for {@link Serializable}
     */
    private static final long serialVersionUID = 1L;

    /**
     * the current set value
     */
    protected String value;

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
        if (value == null) {
            sb.append("null");
        } else {
            sb.append("'");
            sb.append(value);
            sb.append("'");
        }

        // return model
        return sb.toString();
    }

    /**
     * @return {@link #value}
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value    the value to set
     */
    public void setValue(final String value) {
        this.value = value;
    }

    /**
     * @param parameters    the replacement parameters for the formula calculation
     * 
     * @return the result of the formula calculation with the given parameters
     */
    public Double evaluate(final Map<String, Object> parameters) { 
        // A new engine manager is created on every call. getEngineByName returns null when no
        // engine named JavaScript is registered.
        final ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
        Double result = null;
        try {
            // Each parameter key becomes a script variable. A numeric result is converted to Double,
            // any other type throws ClassCastException, and a null result is returned as null.
            final Object raw = engine.eval(value, new SimpleBindings(parameters));
            result = raw == null ? null : Double.valueOf(((Number) raw).doubleValue());
        } catch (ScriptException e) {
            // Script errors are rethrown unchecked, with the formula text in the message.
            throw new RuntimeException("error in script '" + value + "'", e);
        }
        return result;
    }
}
