/*
 * Exercises the update steps on files in a temporary directory. Each download test writes a jar
 * and an update.properties that offers it, and a DefaultUpdater reads the offer. A matching MD5
 * keeps the download; a wrong one is reported as a status. A separate test copies a download over
 * the program jar with DefaultApplicationUpdater, then reads the report it writes.
 */
package com.garnelor.kross.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ApplicationKeys;
import com.garnelor.kross.core.status.ResourceMessage;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.util.StatusMessage;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update protocol: update.properties, the checked download, the updater's jar copy and its report. */
class DefaultUpdaterTest {

	@TempDir
	Path dir;

	/**
	 * The bytes offered as the new jar, and what a download must reproduce.
	 */
	private final byte[] newJar = "the new jar".getBytes(StandardCharsets.UTF_8);

	/** offers newJar with the given checksum in dir and lets a DefaultUpdater read the offer */
	private DefaultUpdater offer(String md5) throws Exception {
		// The jar is offered by its file URI, with its version, size in bytes and the given
		// checksum.
		Path jar = dir.resolve("kross-101.jar");
		Files.write(jar, newJar);
		Properties offer = new Properties();
		offer.setProperty("update.version", "1.3P build 101");
		offer.setProperty("update.file", jar.toUri().toString());
		offer.setProperty("update.size", Long.toString(newJar.length));
		offer.setProperty("update.md5", md5);
		try (OutputStream out = Files.newOutputStream(dir.resolve("update.properties"))) {
			offer.store(out, "");
		}
		DefaultUpdater updater = new DefaultUpdater();
		// The updater is given the directory URL and reads update.properties from it, returning
		// the offered version.
		assertEquals("1.3P build 101", updater.fetchUpdateVersion(dir.toUri().toURL()));
		return updater;
	}

	@Test
	void downloadKeepsTheJarWhoseChecksumMatches() throws Exception {
		// Writes the MD5 as 32 hex digits, zero-padded; signum 1 keeps the BigInteger positive for
		// any digest.
		String md5 = String.format("%1$032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(newJar)));
		DefaultUpdater updater = offer(md5);
		updater.downloadUpdate(null);
		assertArrayEquals(newJar, Files.readAllBytes(Paths.get(updater.updateJarPath)));
		// The downloaded jar is deleted so the test leaves no file behind.
		Files.delete(Paths.get(updater.updateJarPath));
	}

	@Test
	void wrongChecksumIsReported() throws Exception {
		// The checksum has the right form, 32 hex digits, but does not match the jar.
		DefaultUpdater updater = offer("0123456789abcdef0123456789abcdef");
		StatusException e = assertThrows(StatusException.class, () -> updater.downloadUpdate(null));
		// The download path is removed even though the check failed.
		new File(updater.updateJarPath).delete();
		// The first status names the update.checkSum resource key.
		assertEquals("update.checkSum", ((ResourceMessage) e.getStatuses().get(0)).getResourceKey());
	}

	@Test
	void updaterReplacesTheJarAndTheProgramReadsItsReport() throws Exception {
		Path app = dir.resolve("kross.jar");
		Path download = dir.resolve("kross.1a2b.jar");
		Files.write(app, "the old jar".getBytes(StandardCharsets.UTF_8));
		Files.write(download, newJar);
		DefaultApplicationUpdater updater = new DefaultApplicationUpdater();
		updater.updateApplicationJar(app.toString(), download.toString());
		assertArrayEquals(newJar, Files.readAllBytes(app));
		// The download is gone once its bytes replace the program jar.
		assertFalse(Files.exists(download));

		updater.createUpdateReportProperties();
		String home = System.getProperty("user.home");
		// user.home points at the temporary directory while the configuration is read and saved,
		// and is set back in finally.
		System.setProperty("user.home", dir.toString());
		try {
			ApplicationConfiguration config = new ApplicationConfiguration();
			// Reading the report yields an info notice first, deletes the report file, and saves
			// the update date to KROSS.properties.
			List notices = DefaultUpdater.readUpdateReport(updater.updateReportFileLocation, config);
			assertEquals(Severity.info, ((StatusMessage) notices.get(0)).getSeverity());
			assertFalse(new File(updater.updateReportFileLocation).exists());
			Properties saved = new Properties();
			saved.load(Files.newInputStream(dir.resolve("KROSS.properties")));
			assertEquals(config.getLong(ApplicationKeys.UPDATE_DATE).toString(), saved.getProperty(ApplicationKeys.UPDATE_DATE));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
