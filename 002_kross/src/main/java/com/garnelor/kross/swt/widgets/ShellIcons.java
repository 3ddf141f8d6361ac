/*
 * Loads the application icon at four sizes, from 128 down to 16 pixels, from classpath resources
 * and sets them on a shell, so the platform can choose a suitable size.
 */
package com.garnelor.kross.swt.widgets;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Sets the application icons on a shell.
 */
public class ShellIcons {

	public ShellIcons() {
		super();
	}
	
	public static void applyIcons(Shell target) {
		final Image[] i = new Image[4];
		
		i[0] = new Image(target.getDisplay(), ShellIcons.class.getResourceAsStream("/com/garnelor/kross/res/kross_128x128.png"));
		i[1] = new Image(target.getDisplay(), ShellIcons.class.getResourceAsStream("/com/garnelor/kross/res/kross_64x64.png"));
		i[2] = new Image(target.getDisplay(), ShellIcons.class.getResourceAsStream("/com/garnelor/kross/res/kross_32x32.png"));
		i[3] = new Image(target.getDisplay(), ShellIcons.class.getResourceAsStream("/com/garnelor/kross/res/kross_16x16.png"));
				
		target.setImages(i);		
		// SWT images hold native resources that must be disposed explicitly, so the shell's
		// disposal disposes these icons.
		target.addDisposeListener(new IconDisposer());
	}
}
