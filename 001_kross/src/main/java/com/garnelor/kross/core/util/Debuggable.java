/*
 * Contract for indented debug text and for equality checks that log.
 */
package com.garnelor.kross.core.util;

import org.slf4j.Logger;

public interface Debuggable {

	public String toDebugString(int indentDepth);

	public boolean equals(Object obj, Logger log, boolean isNumericResult);

}
