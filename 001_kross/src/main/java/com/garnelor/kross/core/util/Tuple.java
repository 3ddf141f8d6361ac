/*
 * Pair of two values exposed as public final fields, with value-based hashCode and equals.
 * Equality lives once in the debuggable three-argument variant; the plain equals calls it with
 * logging off, and a debugging caller gets a debug message naming the first field that differs.
 * Fields that are themselves Debuggable are compared and printed through their own debug methods,
 * so nested structures report mismatches with the same logger and render their tree with the same
 * indentation scheme.
 */
package com.garnelor.kross.core.util;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a simple tuple element.
 *
 */
public class Tuple<T, V> implements Serializable, Debuggable {

    /** default serial version uid */
    private static final long serialVersionUID = 1L;

    public final T _1;

    public final V _2;

    public Tuple(T _1, V _2) {
        this._1 = _1;
        this._2 = _2;
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination with null mapped to 0; for field hashes 2 and 3 the result
        // is 31 * (31 * 1 + 2) + 3 = 1026.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_1 == null) ? 0 : _1.hashCode());
        result = prime * result + ((_2 == null) ? 0 : _2.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return equals(obj, null, false);
    }

    @Override
    public boolean equals(Object object, Logger logger, boolean enableDebugging) {
        // A logger is created only when debugging is asked for without one, so the non-debugging
        // path never touches logging.
        if (enableDebugging && logger == null) {
            logger = LoggerFactory.getLogger(getClass());
        }

        if (this == object) {
            return true;
        }
        if (object == null) {
            if (enableDebugging) {
                logger.debug("[" + getClass() + "] compared instance is null");
            }
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // Tuple.
        if (!getClass().equals(object.getClass())) {
            if (enableDebugging) {
                logger.debug("[" + getClass() + "] compared instance is of wrong class " + "[" + object.getClass() + "]");
            }
            return false;
        }

        // Raw cast, since the other tuple's type arguments cannot be checked at run time; its
        // fields are compared as plain objects.
        Tuple other = (Tuple) object;

        // field _1
        if (_1 == null) {
            if (other._1 != null) {
                if (enableDebugging) {
                    logger.debug("[" + getClass()+ "] field [_1] is null but compared field is not null [" + other._1 + "]");
                }
                return false;
            }
        } else {
            if (other._1 == null) {
                if (enableDebugging) {
                    logger.debug("[" + getClass()+ "] field [_1] is not null [" + _1 + "] but compared field is null");
                }
                return false;
            }

            // Passing the same logger and flag down lets a nested Debuggable log which of its own
            // fields differ before this level logs the outer mismatch.
            if (_1 instanceof Debuggable) {
                if (!((Debuggable) _1).equals(other._1, logger, enableDebugging)) {
                    if (enableDebugging) {
                        logger.debug("[" + getClass() + "] field [_1] values are not equal. this=[" + _1 +"], other=[" + other._1 + "]");
                    }
                    return false;
                }
            } else {
                if (!_1.equals(other._1)) {
                    if (enableDebugging) {
                        logger.debug("[" + getClass() + "] field [_1] values are not equal. this=[" + _1 +"], other=[" + other._1 + "]");
                    }
                    return false;
                }
            }
        }
        
        // field _2
        if (_2 == null) {
            if (other._2 != null) {
                if (enableDebugging) {
                    logger.debug("[" + getClass() + "] field [_2] is null but compared field is not null [" + other._2 + "]");
                }
                return false;
            }
        } else {
            if (other._2 == null) {
                if (enableDebugging) {
                    logger.debug("[" + getClass() + "] field [_2] is not null [" + _2 + "] but compared field is null");
                }
                return false;
            }

            if (_2 instanceof Debuggable) {
                if (!((Debuggable) _2).equals(other._2, logger, enableDebugging)) {
                    if (enableDebugging) {
                        logger.debug("[" + getClass() + "] field [_2] values are not equal. this=[" + _2 +"], other=[" + other._2 + "]");
                    }
                    return false;
                }
            } else {
                if (!_2.equals(other._2)) {
                    if (enableDebugging) {
                        logger.debug("[" + getClass() + "] field [_2] values are not equal. this=[" + _2 +"], other=[" + other._2 + "]");
                    }
                    return false;
                }
            }
        }
        // Reached only when each field pair is either both null or equal.
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Tuple [_1=");
        builder.append(_1);
        builder.append(", _2=");
        builder.append(_2);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public String toDebugString(int indentLevel) {
        StringBuilder sb = new StringBuilder();

        // One tab per indent level; e.g. level 0 prints the header untabbed, field labels with one
        // tab and plain values with two.
        String indent = "";
        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }

        sb.append(indent);
        sb.append(getClass().getSimpleName());
        sb.append(" [@");
        // The tag is the value-based hashCode, not an identity hash, so two equal tuples print the
        // same tag.
        sb.append(Integer.toHexString(hashCode()));
        sb.append("]");
        indent += "\t";
        // After the header the level is raised, and Debuggable fields are rendered at that level
        // plus one, so from a starting level of 0 a nested value gets two tabs, matching plain
        // values.
        indentLevel++;

        sb.append("\n");
        sb.append(indent);
        sb.append("_1");
        if (_1 == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@" + Integer.toHexString(_1.hashCode()) + "]");
            sb.append("\n");
            if (_1 instanceof Debuggable) {
                sb.append(((Debuggable) _1).toDebugString(indentLevel + 1));
            } else {
                sb.append(indent);
                sb.append("\t");
                sb.append(_1);
            }
        }

        sb.append("\n");
        sb.append(indent);
        sb.append("_2");
        if (_2 == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@" + Integer.toHexString(_2.hashCode()) + "]");
            sb.append("\n");
            if (_2 instanceof Debuggable) {
                sb.append(((Debuggable) _2).toDebugString(indentLevel + 1));
            } else {
                sb.append(indent);
                sb.append("\t");
                sb.append(_2);
            }
        }

        return sb.toString();
    }
}
