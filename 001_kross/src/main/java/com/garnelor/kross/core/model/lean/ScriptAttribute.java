package com.garnelor.kross.core.model.lean;

import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

public class ScriptAttribute extends Attribute {

	private String script;

	@Override
	public final String describe(int level) {
		StringBuilder b = new StringBuilder();
		String indent = "";
		for (int i = 0; i < level; i++) {
			indent += "\t";
		}
		b.append(super.describe(level));
	
		indent += "\t";
	
		b.append("\n");
		b.append(indent);
		b.append("value=");
		if (this.script == null) {
			b.append("null");
		} else {
			b.append("'");
			b.append(script);
			b.append("'");
		}
	
		return b.toString();
	}

	public final void setScript(String script) {
		this.script = script;
	}

	/**
	 * Builds a new engine on every call. The result must be a Number or the cast throws; a
	 * ScriptException is rethrown unchecked with the script text. Without a "JavaScript" engine,
	 * getEngineByName returns null.
	 */
	public final Double evaluate(Map bindingsMap) {
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("JavaScript");
		try {
			final Object result = engine.eval(script, new SimpleBindings(bindingsMap));
			return result == null ? null : Double.valueOf(((Number) result).doubleValue());
		} catch (ScriptException e) {
			throw new RuntimeException("error in script '" + script + "'", e);
		}
	}

}
