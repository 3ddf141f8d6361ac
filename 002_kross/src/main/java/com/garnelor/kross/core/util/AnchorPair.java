/*
 * Holds two public final values, either of which may be null, and compares, hashes and prints
 * them. equals and validate share one check: same class first, then the first value, then the
 * second, with each value null-checked and compared by its own validate when it is a Checker or by
 * equals otherwise. With verbose set, the first mismatch found is logged at debug level. describe
 * builds an indented tree, and a Checker value adds its own describe output one level deeper.
 */
package com.garnelor.kross.core.util;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Immutable pair of two values.
 */
public final class AnchorPair<A, B> implements Checker, Serializable {

	public final A first;
	public final B second;

	public AnchorPair(A first, B second) {
		this.first  = first;
		this.second = second;
	}

	/**
	 * Combines both hashes with the usual 31 multiplier, counting null as 0. For example, a null
	 * first and a second hashing to 5 give 31 * 1 + 0 = 31, then 31 * 31 + 5 = 966.
	 */
	@Override
	public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((first  == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
		return(result);
	}
	
	@Override
	public final boolean equals(Object o) {
		// Plain equality is the same check as validate, but with no logger and no logging.
		return(validate(o, null, false));
	}

	@Override
	public final boolean validate(Object o, Logger logger, boolean verbose) {
		// A verbose call with no logger gets one for this class, so the debug calls below always
		// have a logger. A non-verbose call never touches the logger, so null is fine there.
		if (verbose && logger == null) logger = LoggerFactory.getLogger(getClass());
		if (this == o) return(true);
		if (o == null) {
			if (verbose) logger.debug("[" + getClass() + "] compared instance is null");
			return(false);
		} else if (! getClass().equals(o.getClass())){
			if (verbose) logger.debug("[" + getClass() + "] compared instance is of wrong class [" + o.getClass() + "]");
			return(false);
		}
		AnchorPair pair = (AnchorPair) o;
		if (first == null) {
			if (pair.first != null) {
				if (verbose) logger.debug("[" + getClass() + "] field [_1] is null but compared field is not null [" + pair.first + "]");
				return(false);
			}
		} else if (pair.first == null) {
			if (verbose) logger.debug("[" + getClass() + "] field [_1] is not null [" + first + "] but compared field is null");
			return(false);
		} else {
			// A Checker value gets the same logger and verbose flag, so a nested mismatch is
			// logged from inside before this level logs its own line.
			if (first instanceof Checker) {
				if (! ((Checker) first).validate(pair.first, logger, verbose)) {
					if (verbose) logger.debug("[" + getClass() + "] field [_1] values are not equal. this=[" + first + "], other=[" + pair.first + "]");
					return(false);
				}
			} else {
				if (! first.equals(pair.first)) {
					if (verbose) logger.debug("[" + getClass() + "] field [_1] values are not equal. this=[" + first + "], other=[" + pair.first + "]");
					return(false);
				}
			}
		}
		// Only reached when the first values match, so every exit logs at most the first differing
		// field.
		if (second == null) {
			if (pair.second != null) {
				if (verbose) logger.debug("[" + getClass() + "] field [_2] is null but compared field is not null [" + pair.second + "]");
				return(false);
			}
		} else if (pair.second == null) {
			if (verbose) logger.debug("[" + getClass() + "] field [_2] is not null [" + second + "] but compared field is null");
			return(false);
		} else {
			if (second instanceof Checker) {
				if (! ((Checker) second).validate(pair.second, logger, verbose)) {
					if (verbose) logger.debug("[" + getClass() + "] field [_2] values are not equal. this=[" + second + "], other=[" + pair.second + "]");
					return(false);
				}
			} else {
				if (! second.equals(pair.second)) {
					if (verbose) logger.debug("[" + getClass() + "] field [_2] values are not equal. this=[" + second + "], other=[" + pair.second + "]");
					return(false);
				}
			}
		}
		return(true);
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Tuple [_1=");
		builder.append(first);
		builder.append(", _2=");
		builder.append(second);
		builder.append("]");
		return(builder.toString());
	}

	/**
	 * Indents the header by the given number of tabs and each field label one tab deeper. A
	 * Checker value is described at tabs + 1, and a plain value is printed with one extra tab, so
	 * both sit two levels below the header. The result has no trailing newline.
	 */
	@Override
	public final String describe(int tabs) {
		StringBuilder builder = new StringBuilder();
		String stab = "";
		for (int i = 0 ; i < tabs ; i ++) stab += "\t";
		builder.append(stab);
		builder.append(getClass().getSimpleName());
		// Increments tabs and stab together so the field lines and the nested describe calls below
		// use the deeper level.
		builder.append(" [@"); builder.append(Integer.toHexString(hashCode())); builder.append("]"); tabs ++; stab += "\t";
		builder.append("\n");
		builder.append(stab);
		builder.append("_1");
		if (first == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [@"); builder.append(Integer.toHexString(first.hashCode())); builder.append("]");
			builder.append("\n");
			if (first instanceof Checker) {
				builder.append(((Checker) first).describe(tabs + 1));
			} else {
				builder.append(stab);
				builder.append("\t");
				builder.append(first);
			}
		}
		builder.append("\n");
		builder.append(stab);
		builder.append("_2");
		if (second == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [@"); builder.append(Integer.toHexString(second.hashCode())); builder.append("]");
			builder.append("\n");
			if (second instanceof Checker) {
				builder.append(((Checker) second).describe(tabs + 1));
			} else {
				builder.append(stab);
				builder.append("\t");
				builder.append(second);
			}
		}
		return(builder.toString());
	}

}
