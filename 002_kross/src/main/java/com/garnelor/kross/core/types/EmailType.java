/*
 * Enumerates three email variants as plain constants with no data.
 */
package com.garnelor.kross.core.types;

public enum EmailType {
	OUTLOOK_OLE, MAPI, DESKTOP;
}
