/*
 * Lists four icon size constants: small, large, and their NoText forms.
 */
package com.garnelor.kross.swt.widgets;

public enum IconSize {
	small,
	large,
	smallNoText,
	largeNoText;
}
