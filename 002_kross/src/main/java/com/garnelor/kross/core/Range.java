/*
 * Holds a pair of untyped bounds, either of which may be null, and gives them value equality, an
 * indented text description and a versioned XML form. equals delegates to validate, which compares
 * min and then max, using a bound's own Checker.validate when it implements Checker and equals
 * otherwise, and can log the first mismatch at debug level. toXml records the class of the first
 * non-null bound as dataClass. fromXml loads that class and decodes both bounds as it.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Range implements Checker, Serializable {
	private Logger logger = LoggerFactory.getLogger(Range.class);
	
	/**
	 * No ordering or type relation between min and max is checked anywhere in this class.
	 */
	private Object min;
	private Object max;

	public Range() {
		min = null;
		max = null;
	}
	
	public Range(Object min, Object max) {
		this.min = min;
		this.max = max;
	}

	public final Object getMin() {
		return min;
	}

	public final void setMin(Object min) {
		this.min = min;
	}

	public final Object getMax() {
		return max;
	}

	public final void setMax(Object max) {
		this.max = max;
	}

	@Override
	public int hashCode() {
		// max is mixed in before min with the usual 31 multiplier; with both bounds null the
		// result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((max == null) ? 0 : max.hashCode());
		result = prime * result + ((min == null) ? 0 : min.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Passing a null logger is harmless here because verbose is false, so no logging branch
		// runs.
		return validate(obj, null, false);
	}

	@Override
	public final boolean validate(Object obj, Logger logger, boolean verbose) {
		// A logger is created only when verbose output is asked for without one, so the debug
		// calls below never run on a null logger.
		if (verbose && logger == null) {
			logger = LoggerFactory.getLogger(getClass());
		}

		if (this == obj) return true;
		if (obj == null) {
			if (verbose) {
				logger.debug("[" + getClass() + "] compared instance is null");
			}
			return false;
		}
		// instanceof also accepts subclasses of Range, so a subclass instance can compare equal by
		// its bounds alone.
		if (!(obj instanceof Range)) {
			if (verbose) {
				logger.debug("[" + getClass() + "] compared instance is of wrong class [" + obj.getClass() + "]");
			}
			return false;
		}
		
		Range other = (Range) obj;
		if (min == null) {
			if (other.min != null) {
				if (verbose) {
					logger.debug("[" + getClass() + "] field [min] is null but compared field is not null [" + other.min + "]");
				}
				return false;
			}
		} else if (other.min == null) {
			if (verbose) {
				logger.debug("[" + getClass() + "] field [min] is not null [" + min + "] but compared field is null"); 
			}
			return false;
		} else if (min instanceof Checker) {
			if (!((Checker)min).validate(other.min, logger, verbose)) {
				if (verbose) {
					logger.debug("[" + getClass() + "] field [min] values are not equal. this=[" + min + "]" +
							", other=[" + other.min + "]");
				}
				return false;
			}
		} else if (!min.equals(other.min)) {
			if (verbose) {
				logger.debug("[" + getClass() + "] field [min] values are not equal. this=[" + min + "]" +
						", other=[" + other.min + "]");
			}
			return false;
		}
		
		// max is compared only after min matched; the first differing field returns false at once.
		if (max == null) {
			if (other.max != null) {
				if (verbose) {
					logger.debug("[" + getClass() + "] field [max] is null but compared field is not null [" + other.max + "]");
				}
				return false;
			}
		} else if (other.max == null) {
			if (verbose) {
				logger.debug("[" + getClass() + "] field [max] is not null [" + max + "] but compared field is null"); 
			}
			return false;
		} else if (max instanceof Checker) {
			if (!((Checker)max).validate(other.max, logger, verbose)) {
				if (verbose) {
					logger.debug("[" + getClass() + "] field [max] values are not equal. this=[" + max + "]" +
							", other=[" + other.max + "]");
				}
				return false;
			}
		} else if (!max.equals(other.max)) {
			if (verbose) {
				logger.debug("[" + getClass() + "] field [max] values are not equal. this=[" + max + "]" +
						", other=[" + other.max + "]");
			}
			return false;
		}
		
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Range [min=");
		builder.append(min);
		builder.append(", max=");
		builder.append(max);
		builder.append("]");
		return builder.toString();
	}
	
	public void toXml(Element root, Document document) {
		// Written as version 1; both fromXml overloads reject any other value through
		// verifyLongAttribute.
		root.setAttribute("version", Long.toString(1L));
		
		String dataClass;
		// The class comes from min if present, else from max. For example, min = Integer and max =
		// null gives "java.lang.Integer", and both null gives the literal "null", which fromXml
		// reads as no class.
		if (min != null) {
			dataClass = min.getClass().getName(); 
		} else if (max != null) {
			dataClass = max.getClass().getName();
		} else {
			dataClass = "null";
		}
		
		root.setAttribute("dataClass", dataClass);
		
		// A null bound writes no child element, and fromXml leaves a missing child as null, so
		// nulls round-trip.
		if (min != null) {
			Element temp = document.createElement("min");
			root.appendChild(temp);
			CoreUtils.writeXml(min, temp, document, logger);
		}
		
		if (max != null) {
			Element temp = document.createElement("max");
			root.appendChild(temp);
			CoreUtils.writeXml(max, temp, document, logger);
		}
	}
	
	public static Range fromXml(Element root) {
		Logger logger = LoggerFactory.getLogger(Range.class);
		
		CoreUtils.verifyLongAttribute(1L, root, "version", Range.class);
		
		String dataClassStr = root.getAttribute("dataClass");
		
		Class<?> dataClass = null;
		
		// The "null" marker means neither bound was written, so no class is loaded and dataClass
		// stays null.
		if (!dataClassStr.equals("null")) {
			try {
				dataClass = CoreUtils.loadSavedClass(dataClassStr);
			} catch (ClassNotFoundException e) {
				logger.error("could not find data class '" + dataClassStr + "'", e);
				throw new RuntimeException("could not find data class '" + dataClassStr + "'", e);
			}
		}
		
		return fromXml(root, dataClass);
	}
	
	public static Range fromXml(Element root, Class<?> dataClass) {
		
		Logger logger = LoggerFactory.getLogger(Range.class);
		
		// The version is checked here as well because callers may use this overload directly with
		// a class of their own.
		CoreUtils.verifyLongAttribute(1L, root, "version", Range.class);
		
		Object min = null;
		Object max = null;
		Element temp;
		
		// Both bounds are decoded with the same dataClass.
		if ((temp = CoreUtils.findChild(root, "min")) != null) {
			min = CoreUtils.readXml(dataClass, temp, logger);
		}
		
		if ((temp = CoreUtils.findChild(root, "max")) != null) {
			max = CoreUtils.readXml(dataClass, temp, logger);
		}
		
		return new Range(min, max);
	}

	@Override
	public final String describe(int depth) {
		StringBuilder builder = new StringBuilder();
		String spaces = "";
		
		// Each depth level adds one tab of indentation.
		for (int i = 0; i < depth; i++) {
			spaces += "\t";
		}
		
		builder.append(spaces);
		builder.append(this.getClass().getSimpleName());
		builder.append(" [@");
		builder.append(Integer.toHexString(this.hashCode()));
		builder.append("]");
		
		String innerSpaces = spaces + "\t";
		
		// Nested Checkers get depth + 1 after this increment, so describe(0) makes a nested call
		// at depth 2.
		depth++;
		
		builder.append("\n");
		builder.append(innerSpaces);
		builder.append("min");
		if (min == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [@");
			builder.append(Integer.toHexString(min.hashCode()));
			builder.append("]");
			builder.append("\n");
			// Checker bounds print their own description; other values print via toString one tab
			// deeper than the field label.
			if (min instanceof Checker) {
				builder.append(((Checker)min).describe(depth + 1));
			} else {
				builder.append(innerSpaces);
				builder.append("\t");
				builder.append(min);
			}
		}
		
		builder.append("\n");
		builder.append(innerSpaces);
		builder.append("max");
		if (max == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [@");
			builder.append(Integer.toHexString(max.hashCode()));
			builder.append("]");
			builder.append("\n");
			if (max instanceof Checker) {
				builder.append(((Checker)max).describe(depth + 1));
			} else {
				builder.append(innerSpaces);
				builder.append("\t");
				builder.append(max);
			}
		}
		
		return builder.toString();
	}
	
}
