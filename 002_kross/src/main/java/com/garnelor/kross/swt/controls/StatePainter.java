package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.util.ChartColors;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Helper class to paint a state colored background behind a
 * {@link HighlightComposite}.
 */
final class StatePainter implements PaintListener {
    /**
     * The owner supplies the focus state, the selected flag and the optional per-mask style
     * overrides read on each paint.
     */
    private HighlightComposite owner;

    StatePainter(HighlightComposite owner) {
        this.owner = owner;
    }

    /**
     * Paints a background with a color matching the current state of the
     * button. For colors, the state style map of the owner is referenced
     * first. The border is painted in the specified color and the internal
     * area is always white.
     * 
     * @param event
     *            SWT Paint event.
     * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
     */
    public final void paintControl(PaintEvent event) {
        // state mask bits: 4 = focussed, 2 = selected
        int designMask = owner.isFocusControl() ? 4 : 0;
        // Bit 2 marks selection, so an owner that is both focused and selected yields mask 6.
        designMask = owner.selected ? designMask
                | 2 : designMask;
        PaintStyle style = null;

        // A style registered in the owner's map for this mask takes precedence over the built-in
        // HighlightState defaults.
        if (owner.stateStyles != null && owner.stateStyles.containsKey(designMask)) {
            style = (PaintStyle) owner.stateStyles.get(designMask);
        } else {
            // Masks 4, 2 and 6 pick the matching default style; mask 0 falls through to the none
            // style.
            if (designMask == 4) {
                style = HighlightState.focussed.style;
            } else if (designMask == 2) {
                style = HighlightState.selected.style;
            } else if (designMask == 6) {
                style = HighlightState.focussedAndSelected.style;
            } else {
                style = HighlightState.none.style;
            }
        }

        Rectangle rectangle = owner.getClientArea();
        // outer rectangle with border
        event.gc.setBackground(ChartColors.toSwtColor(style.color, event.display));
        // The whole area is filled with the state color first; the white fill painted next covers
        // all but a frame borderWidth pixels wide.
        event.gc.fillRectangle(rectangle);

        // inner rectangle
        Rectangle innerRectangle = new Rectangle(rectangle.x + style.borderWidth,
                rectangle.y + style.borderWidth, rectangle.width - (style.borderWidth << 1),
                rectangle.height - (style.borderWidth << 1));
        // The white area is inset by borderWidth on every side: a 100x30 area with borderWidth 2
        // gives 96x26 at offset (2, 2).
        event.gc.setBackground(ChartColors.toSwtColor(ChartColors.white, event.display));
        event.gc.fillRectangle(innerRectangle);

    }
}
