package com.garnelor.kross.swt.widgets;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads images from the class path with their streams closed, and frees SWT resources together
 * with the widget that shows them.
 */
public final class ResourceImages {

	private static final Logger log = LoggerFactory.getLogger(ResourceImages.class);

	private ResourceImages() {
	}

	/**
	 * Loads the image at the absolute class path path. A missing resource throws, as new Image does
	 * for a null stream.
	 */
	public static Image load(Device device, String path) {
		InputStream in = ResourceImages.class.getResourceAsStream(path);
		try {
			return new Image(device, in);
		} finally {
			close(in);
		}
	}

	/**
	 * Closes a resource stream; a null stream is skipped and a failure is only logged.
	 */
	public static void close(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			log.warn("could not close a resource stream", e);
		}
	}

	/**
	 * Disposes resource when widget is disposed.
	 */
	public static void disposeWith(Widget widget, final Resource resource) {
		widget.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				resource.dispose();
			}
		});
	}
}
