/*
 * Lists two view mode constants: icon and list.
 */
package com.garnelor.kross.swt.widgets;

public enum ViewMode {
	icon,
	list;
}
