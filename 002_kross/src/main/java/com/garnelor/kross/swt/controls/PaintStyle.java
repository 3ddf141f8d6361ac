/*
 * Holds an AWT color and a border width that StatePainter paints around a white inner area.
 */
package com.garnelor.kross.swt.controls;

import java.awt.Color;

/**
 * Holds paint style information.
 */
final class PaintStyle {
	Color color;
	int borderWidth;

	PaintStyle(int borderWidth, Color color) {
		this.color = color;
		this.borderWidth = borderWidth;
	}
}
