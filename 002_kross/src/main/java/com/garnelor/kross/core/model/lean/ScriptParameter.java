package com.garnelor.kross.core.model.lean;

import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * this class represents a parameter whose value is computed by evaluating a JavaScript script.
 * 
 * @see Parameter
 */
public class ScriptParameter extends Parameter {

	/** the script to evaluate to a Double */
	private String script;

	// ############### GETTER SETTER ##############################################################################

	/**
	 * @param script the script to set
	 */
	public final void setScript(final String script) {
		this.script = script;
	}

	/**
	 * evaluates the script with the given values as bindings.
	 * 
	 * @param valueGroups the bindings to use for evaluating the script of this object
	 * @return the result of the script
	 */
	public final Double evaluate(final Map<String, Object> valueGroups) {
		// A new engine is created on every call, so no state carries over between evaluations.
		final ScriptEngineManager factory = new ScriptEngineManager();
		final ScriptEngine engine = factory.getEngineByName("JavaScript");

		try {
			// The map entries become the script's variables; the result must be a Number or the
			// cast fails.
			final Object result = engine.eval(this.script, new SimpleBindings(valueGroups));
			return result == null ? null : Double.valueOf(((Number) result).doubleValue());
		} catch (final ScriptException e) {
			// The script text is put into the unchecked exception so the failing script can be
			// identified.
			throw new RuntimeException("error in script '" + this.script + "'", e);
		}
	}

}
