/*
 * Exercises ApplicationConfiguration against its properties file in a temporary home directory.
 * The tests cover creating the file on first start, round-tripping saved values, the error for a
 * file without a language, resources following a language switch, and version ordering. Before
 * each test the user.home system property points at the temp dir, and afterwards it is restored.
 * The configuration therefore reads and writes there and not in the real home.
 */
package com.garnelor.kross.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.status.ResourceMessage;
import com.garnelor.kross.core.status.Status;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.StatusFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationConfigurationTest {

	@TempDir
	Path home;

	private String oldHome;

	/**
	 * Keeps the previous home so restoreHome can put it back. The property is process-wide, so it
	 * must be restored even when a test fails.
	 */
	@BeforeEach
	void setHome() {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", oldHome);
	}

	@Test
	void firstStartWritesTheFileAndTheNextStartReadsIt() {
		File file = home.resolve("KROSS.properties").toFile();
		// Loading with no file present must create the file. The second instance then reads back
		// the values written by saveConfiguration.
		ApplicationConfiguration first = new ApplicationConfiguration();
		first.loadConfiguration();
		assertTrue(file.exists());

		first.setValue(LocalizationKeys.LANGUAGE, "de");
		first.setValue(PageFluidKeys.TRIPLE_FLOW, Boolean.TRUE);
		first.setValue(GeneralKeys.TOOLBAR_STYLE, "small");
		first.saveConfiguration();

		ApplicationConfiguration next = new ApplicationConfiguration();
		next.loadConfiguration();
		assertEquals("de", next.getString(LocalizationKeys.LANGUAGE));
		assertEquals(Boolean.TRUE, next.getBoolean(PageFluidKeys.TRIPLE_FLOW));
		assertEquals("small", next.getString(GeneralKeys.TOOLBAR_STYLE));
	}

	@Test
	void missingLanguageIsReportedAndEnglishKept() throws Exception {
		// The stored file has an update frequency but no language entry.
		Properties properties = new Properties();
		properties.put(ApplicationKeys.UPDATE_FREQUENCY, "manually");
		try (FileOutputStream out = new FileOutputStream(home.resolve("KROSS.properties").toFile())) {
			properties.store(out, null);
		}

		ApplicationConfiguration config = new ApplicationConfiguration();
		// The load throws, but the configuration stays usable with the language kept at "en", as
		// asserted below.
		StatusException e = assertThrows(StatusException.class, config::loadConfiguration);
		assertEquals(1, e.getStatuses().size());
		assertEquals("pageSettings.language.error", ((ResourceMessage) e.getStatuses().get(0)).getResourceKey());
		assertEquals("en", config.getString(LocalizationKeys.LANGUAGE));
		// the start shows the error as a row: its null language parameter renders as empty text
		String row = new StatusFormatter(null).format((Status) e.getStatuses().get(0), "\n", config.getMessageBundle());
		// No unresolved ${ placeholder may be left in the formatted row.
		assertFalse(row.contains("${"), row);
	}

	@Test
	void aResourceWithTheSameTextsAsARegisteredOneAlsoFollowsALanguageSwitch() {
		ApplicationConfiguration config = new ApplicationConfiguration();
		// The first call registers the resource. The second call for the same key returns another
		// resource with the same texts, and that one must also switch language.
		config.getResource("physical_attribute.DENSITY");
		LanguageResource rebuiltLabel = config.getResource("physical_attribute.DENSITY");
		config.setValue(LocalizationKeys.LANGUAGE, "de");
		// After switching to "de", the second object must show the German text for density.
		assertEquals("Dichte", rebuiltLabel.getCurrentResource());
	}

	@Test
	void buildNumbersCompareAsNumbers() {
		// Build numbers compare as numbers: 99 sorts below 100, although the text "99" would sort
		// after "100".
		assertTrue(ApplicationConfiguration.compareVersions("1.3P build 99", "1.3P build 100") < 0);
		assertTrue(ApplicationConfiguration.compareVersions("1.3P build 101", "1.3P build 99") > 0);
		assertTrue(ApplicationConfiguration.compareVersions("1.3P build 101", "1.3P build 100") > 0);
	}
}
