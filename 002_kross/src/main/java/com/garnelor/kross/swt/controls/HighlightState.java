package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.util.ChartColors;

/**
 * Default frame styles of a {@link HighlightComposite}, one per combination of focus and
 * selection, as painted by {@link StatePainter}.
 */
enum HighlightState {
	none(new PaintStyle(1, ChartColors.mediumGray)),
	focussed(new PaintStyle(2, ChartColors.darkGray)),
	selected(new PaintStyle(3, ChartColors.blue)),
	focussedAndSelected(new PaintStyle(3, ChartColors.orange));

	final PaintStyle style;

	HighlightState(PaintStyle style) {
		this.style = style;
	}
}
