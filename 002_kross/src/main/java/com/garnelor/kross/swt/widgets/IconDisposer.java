/*
 * Disposes a shell's icon images when the shell itself is disposed; the event widget is cast to
 * Shell, so it must only be registered on shells.
 */
package com.garnelor.kross.swt.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Disposes the icons of a shell when the shell is disposed.
 */
final class IconDisposer implements DisposeListener {

	/*
	 * @org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public final void widgetDisposed(DisposeEvent e) {
		final Image[] i = ((Shell)e.widget).getImages();
		
		if(i != null) {
			
			for(int j = 0;j < i.length;j++) {
		
				// Disposed entries are skipped, so no image is disposed a second time.
				if(i[j] != null && !i[j].isDisposed()) {
					i[j].dispose();
				}
			}
		}
	}

}
