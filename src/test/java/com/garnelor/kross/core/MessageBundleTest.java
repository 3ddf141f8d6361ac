/*
 * Checks the message bundles in two ways. The German file must contain exactly the English keys.
 * The enum texts for aggregate type, fluid category and update frequency must also resolve in both
 * languages through ApplicationConfiguration.getEnumText.
 */
package com.garnelor.kross.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.UpdateFrequency;

import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class MessageBundleTest {

	/**
	 * Reads the file from the classpath as plain properties. This avoids ResourceBundle fallback,
	 * which would hide a missing German key behind the English one.
	 */
	private static Properties load(String name) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = MessageBundleTest.class.getClassLoader()
				.getResourceAsStream("com/garnelor/kross/core/" + name)) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	void theGermanBundleHasEveryEnglishKey() throws Exception {
		// The key sets are compared as sets, so extra German keys fail the test as well as missing
		// ones.
		assertEquals(load("MessageBundle.properties").keySet(), load("MessageBundle_de.properties").keySet());
	}

	@Test
	void enumTextsResolveInEveryLanguage() {
		ApplicationConfiguration config = new ApplicationConfiguration();
		for (String language : new String[] { "en", "de" }) {
			config.setValue(LocalizationKeys.LANGUAGE, language);
			ResourceBundle bundle = config.getMessageBundle();
			for (Enum[] values : new Enum[][] { AggregateType.values(), FluidCategory.values(), UpdateFrequency.values() }) {
				for (Enum value : values) {
					assertNotNull(ApplicationConfiguration.getEnumText(bundle, value));
				}
			}
		}
		// The loop ends on "de", so the German text for gaseous is expected here.
		assertEquals("Gasförmig", ApplicationConfiguration.getEnumText(config.getMessageBundle(), AggregateType.GASEOUS));
	}
}
