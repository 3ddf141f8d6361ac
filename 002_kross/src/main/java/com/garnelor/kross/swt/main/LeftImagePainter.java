package com.garnelor.kross.swt.main;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;

/**
 * Paints an image within a SWT button widget with a left margin, using the
 * disabled image while the button is disabled.
 */
final class LeftImagePainter implements PaintListener {
	private Image enabledImage;
	private Image disabledImage;
	private int offsetX;
	private int offsetY;

	LeftImagePainter(Application application, Image enabled, Image disabled) {
		enabledImage = enabled;
		disabledImage = disabled;
	}

	public final void paintControl(PaintEvent e) {
		// Offsets are computed once, on the first paint, with an 8-pixel left margin and vertical
		// centering: a 30-pixel-high area and 16-pixel image give offsetY 7.
		if (offsetX == 0 && offsetY == 0) {
			int imageHeight = enabledImage.getImageData().height;
			offsetX = 8;
			offsetY = (e.height - imageHeight) / 2; // center vertically
		}
		Button button = (Button) e.widget;
		if (!button.isEnabled()) {
			e.gc.drawImage(disabledImage, offsetX, offsetY);
		} else {
			e.gc.drawImage(enabledImage, offsetX, offsetY);
		}
	}
}
