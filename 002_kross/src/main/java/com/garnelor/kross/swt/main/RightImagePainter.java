package com.garnelor.kross.swt.main;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;

/**
 * Paints an image within a SWT button widget with a right margin, using the
 * disabled image while the button is disabled.
 */
final class RightImagePainter implements PaintListener {
	private Image enabledImage;
	private Image disabledImage;
	private int offsetX;
	private int offsetY;

	RightImagePainter(Application application, Image enabled, Image disabled) {
		enabledImage = enabled;
		disabledImage = disabled;
	}

	public final void paintControl(PaintEvent e) {
		// Offsets are computed once, on the first paint, so later resizes keep them; if both come
		// out 0 they are computed again.
		if (offsetX == 0 && offsetY == 0) {
			int imageHeight = enabledImage.getImageData().height;
			int imageWidth = enabledImage.getImageData().width;
			// An 8-pixel right margin is kept: a 100-pixel-wide area with a 16-pixel image gives
			// offsetX 76.
			offsetX = e.width - imageWidth - 8;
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
