/*
 * Loads a warning and an error image once per painter and disposes both when the given parent
 * control is disposed. On each paint of a DecimalText, it draws the image that matches the text's
 * severity, centred vertically at the right edge, or at the left edge when the text is
 * right-aligned. Severities other than error and warning draw nothing.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.swt.widgets.ResourceImages;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Paints a warning or error icon over a DecimalText, depending on its severity.
 */
public final class WarningIconPainter implements PaintListener {

	private Image warnImage;
	private Image errorImage;
	/**
	 * Taken from the warning image and also used to place the error image.
	 */
	private int iconHeight, iconWidth;
	
	public WarningIconPainter(Control aParent) {
		warnImage = ResourceImages.load(aParent.getDisplay(), "/com/garnelor/kross/res/graphic/buttons/warn.png");
		errorImage = ResourceImages.load(aParent.getDisplay(), "/com/garnelor/kross/res/graphic/buttons/error.png");
		aParent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				warnImage.dispose();
				errorImage.dispose();
			}
		});
		Rectangle bounds = warnImage.getBounds();
		iconHeight = bounds.height;
		iconWidth = bounds.width;
	}
	
	public final void paintControl(PaintEvent e) {
		// Must be registered only on DecimalText widgets; other widgets fail this cast.
		DecimalText text = (DecimalText) e.widget;
		Rectangle area = text.getClientArea();
		// A 100x24 client area with a 16x16 icon gives x 84 and y 4; an odd gap such as 25 - 16 =
		// 9 floors to 4.
		int xOffset = area.width - iconWidth;
		int yOffset = (area.height - iconHeight) / 2;
		// Right-aligned text fills the right side, so the icon moves to the left edge.
		if ((text.getStyle() & SWT.RIGHT) == SWT.RIGHT) xOffset = 0;
		if (text.severity == Severity.error) {
			e.gc.drawImage(errorImage, xOffset, yOffset);
		} else if (text.severity == Severity.warning) {
			e.gc.drawImage(warnImage, xOffset, yOffset);
		}		
	}

}
