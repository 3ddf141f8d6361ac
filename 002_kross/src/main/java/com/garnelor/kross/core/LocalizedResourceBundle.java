/*
 * Reads a localized properties stream and sets the default bundle as its parent, so keys missing
 * in that language fall back to the default texts.
 */
package com.garnelor.kross.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * wrapper to configure parent handling of localized resources
 */
final class LocalizedResourceBundle extends PropertyResourceBundle {

	public LocalizedResourceBundle(ApplicationConfiguration applicationConfiguration, InputStream stream, ResourceBundle preMessages)
			throws IOException {
		super(stream);
		setParent(preMessages);
	}
}
