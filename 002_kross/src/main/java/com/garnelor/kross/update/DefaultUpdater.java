/*
 * Checks a remote location for a newer application jar, downloads and verifies it, then hands the
 * replacement to a separate helper program and ends the running application. fetchUpdateVersion
 * reads an update.properties file beside the given URL and keeps it, together with the temporary
 * directory, in fields. downloadUpdate uses those properties to stream the jar into that directory
 * while computing an MD5 digest, and applyUpdate copies the bundled helper jar there, starts it in
 * a new Java process and exits. The three instance methods share state through fields and must run
 * in that order. After a restart, the static readUpdateReport turns a report file into a user
 * notification and stores the update date in the configuration.
 */
package com.garnelor.kross.update;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ApplicationKeys;
import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.ResourceMessage;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.swt.main.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance holds the state of one update attempt (the loaded properties, the download target
 * and the byte count), so one instance carries an update from fetch to apply.
 */
public class DefaultUpdater implements Updater {
	private static Logger logger = LoggerFactory.getLogger(Application.class);

	/**
	 * update properties loaded from update URL
	 */
	private Properties updateProperties;

	/**
	 * Property key holding the jar size in bytes; downloadUpdate parses it with Long.parseLong, so
	 * the value must be a plain decimal number.
	 */
	private String sizeKey = "update.size";

	/**
	 * directory where update files are downloaded to temporarily
	 */
	protected String tempDirectory;

	/**
	 * file path of the update file after download, full name with path.
	 */
	protected String updateJarPath;

	/**
	 * keeps number of bytes alread downloaded from remote URI
	 */
	private int bytesDownloaded = 0;

	/**
	 * Builds the properties URL from the parts of updateURL, loads it into updateProperties and
	 * returns its update.version value, or null when the file has no such key. It also records the
	 * temporary directory, so it must run before downloadUpdate. Each failure is logged and
	 * rethrown as a StatusException carrying a message key and the URL. The catch order matters
	 * because MalformedURLException and UnknownHostException are both IOException subclasses and
	 * would otherwise be reported as a generic read failure.
	 */
	@Override
	@SneakyThrows
	public String fetchUpdateVersion(URL updateURL) {
		// A null URL is rejected before any field is touched, so state from an earlier call stays
		// as it was.
		if (updateURL == null) {
			logger.error("initializeUpdate : null URL parameter");
			throw new StatusException(new ResourceMessage("update.updateURL.no"));
		} else {
			// get the temporary directory
			this.tempDirectory = getTempDirectory();
		}

		// parsing the URL
		StringBuffer propsURI = new StringBuffer();

		String protocol = updateURL.getProtocol();
		String host = updateURL.getHost();
		// getPort returns -1 when the URL names no port, and the port > 0 check below then leaves
		// the port out.
		int port = updateURL.getPort();
		String path = updateURL.getPath();

		try {
			propsURI.append(protocol).append("://");
			if (host != null && host.length() > 0) {
				propsURI.append(host);
			}
			if (port > 0) {
				propsURI.append(":").append(Integer.toString(port));
			}
			propsURI.append(path);
			// The slash is added only when missing, so the file name joins the path as a child
			// rather than being glued onto the last path segment.
			if (!path.endsWith("/")) {
				propsURI.append("/");
			}
			propsURI.append("update.properties");

			URL uri = new URL(propsURI.toString());
			// try-with-resources closes the stream even when load fails; a fresh Properties object
			// replaces any set loaded by an earlier call.
			try (InputStream is = uri.openConnection().getInputStream()) {
				this.updateProperties = new Properties();
				this.updateProperties.load(is);
			}
		} catch (MalformedURLException e) {
			logger.error(new StringBuilder("initializeUpdate : new properties URL ").append(propsURI.toString())
					.toString(), e);
			throw new StatusException(new ResourceMessage("update.malformedURL", Severity.error)
					.addMessageParameter("url", propsURI.toString()));
		} catch (UnknownHostException e) {
			logger.error(
					new StringBuilder("initializeUpdate : host is unknown of ").append(propsURI.toString()).toString(),
					e);
			throw new StatusException(new ResourceMessage("update.unknownHost").addMessageParameter("host", host).addMessageParameter("url",
					propsURI.toString()));
		} catch (IOException e) {
			logger.error(new StringBuilder("initializeUpdate : reading failure from ").append(propsURI.toString())
					.toString(), e);
			throw new StatusException(new ResourceMessage("update.ioException.read", Severity.error)
					.addMessageParameter("source", propsURI.toString()));
		}

		// return the version from the properties
		return this.updateProperties.getProperty("update.version");
	}

	/**
	 * Streams the jar named by update.file into the temporary directory, reports progress, and
	 * compares the MD5 digest with update.md5. It depends on updateProperties and tempDirectory
	 * set by fetchUpdateVersion and sets updateJarPath for applyUpdate. A null progressListener
	 * only disables notifications.
	 */
	@Override
	@SneakyThrows
	public void downloadUpdate(ProgressListener progressListener) {

		// create download file path
		this.updateJarPath = this.tempDirectory + "kross." + Integer.toHexString(hashCode()) + ".jar";

		// get url and size
		String updateFileUrl = this.updateProperties.getProperty("update.file");
		boolean notifyProgress = progressListener != null;
		// A missing or non-decimal size value throws NumberFormatException here, before anything
		// is downloaded; it is not one of the exceptions converted to a StatusException below.
		long size = Long.parseLong(this.updateProperties.getProperty(this.sizeKey));
		logger.debug(new StringBuilder("START downloading '").append(updateFileUrl).append("' of ").append(size)
				.append(" bytes size").toString());

		// notify progress field that the download is starting
		if (notifyProgress) {
			progressListener.onDownloadStarted(updateFileUrl, size);
		}

		// Reads in 10 KB chunks; each chunk is written, fed to the digest and counted before the
		// next read.
		byte[] buffer = new byte[10 * 1024];
		// Starting at 0 makes the interval for the first chunk far exceed 250 ms, so the first
		// chunk is always reported.
		long lastTime = 0;
		// for computing the checksum
		final String algorithm = "MD5";

		try {
			URL url = new URL(updateFileUrl);
			InputStream is;
			// A failure to open the remote stream is handled here, so it is reported as a read
			// error of the remote file instead of reaching the FileNotFoundException handler
			// below, which reports a local write failure.
			try {
				is = url.openConnection().getInputStream();
			} catch (IOException e1) {
				logger.error(new StringBuilder("downloadUpdate : open file ").append(updateFileUrl).toString(), e1);
				throw new StatusException(new ResourceMessage("update.ioException.read", Severity.error)
						.addMessageParameter("source", updateFileUrl));
			}

			MessageDigest algo;
			int n;
			// Reset so that a repeated download counts from zero.
			this.bytesDownloaded = 0;

			// Both the remote and the file stream are closed whether or not the copy completes; a
			// failure to create the target file surfaces as the FileNotFoundException case below.
			try (InputStream input = is; FileOutputStream os = new FileOutputStream(this.updateJarPath)) {
				algo = MessageDigest.getInstance(algorithm);
				// read returns -1 only at end of stream; a zero-length read writes nothing and the
				// loop goes on.
				while ((n = input.read(buffer)) >= 0) {
					os.write(buffer, 0, n);
					algo.update(buffer, 0, n);
					this.bytesDownloaded += n;
					final long currentTime = System.currentTimeMillis();
					final long interval = currentTime - lastTime;
					// Limits logging and listener calls to at most one per 250 ms. For example,
					// reads finishing at 1000, 1100 and 1300 ms report at 1000 (1000 - 0 > 250)
					// and 1300 (300 > 250) but not at 1100 (100).
					if (interval > (250)) {
						lastTime = currentTime;
						logger.debug(new StringBuilder("downloaded ").append(this.bytesDownloaded).append(" bytes size")
								.toString());
						if (notifyProgress) {
							progressListener.onBytesDownloaded(this.bytesDownloaded);
						}
					}

				}

				os.flush();
			}

			logger.debug(new StringBuilder("END downloading '").append(updateFileUrl).append("' of ").append(size)
					.append(" bytes size").toString());

			// calculate MD5 checksum of downloaded file
			BigInteger bi = new BigInteger(1, algo.digest());
			// Zero-pads to 32 lowercase hex digits, the full width of a 16-byte digest; a digest
			// whose first byte is 0x0a would otherwise lose its leading zero and print only 31
			// digits.
			String checkSum = String.format("%1$032x", bi);

			// is the checksums are right?
			final String property = this.updateProperties.getProperty("update.md5", "no checksum");

			if (!checkSum.equals(property)) {
				logger.error(new StringBuilder("downloadUpdate : different checksums file ").append(checkSum)
						.append(" properties ").append(property).toString());
				throw new StatusException(new ResourceMessage("update.checkSum", Severity.error)
						.addMessageParameter("file", checkSum).addMessageParameter("property", property));
			}

		} catch (MalformedURLException e) {
			logger.error(new StringBuilder("downloadUpdate : false URL ").append(updateFileUrl).toString(), e);
			throw new StatusException(new ResourceMessage("update.malformedURL", Severity.error).addMessageParameter("url",
					updateFileUrl));
		} catch (FileNotFoundException e) {
			// Only the local target file can raise this here, since the remote open is handled
			// separately above; this clause must come before the IOException clause because
			// FileNotFoundException is a subclass of it.
			logger.error(new StringBuilder("downloadUpdate : file could not be opened ").append(updateJarPath)
					.toString(), e);
			throw new StatusException(new ResourceMessage("update.failedWrite", Severity.error)
					.addMessageParameter("file", updateJarPath));
		} catch (IOException e) {
			logger.error(new StringBuilder("downloadUpdate : IO failure ").append(updateFileUrl).toString(), e);
			throw new StatusException(new ResourceMessage("update.ioException.read", Severity.error)
					.addMessageParameter("source", updateFileUrl));
		} catch (NoSuchAlgorithmException e) {
			logger.error("downloadUpdate : no such algorithm MD5", e);
			throw new StatusException(new ResourceMessage("update.checkSum.noAlgorithm", Severity.error)
					.addMessageParameter("algorithm", algorithm));
		}
	}

	/**
	 * extracts the updater resource "kross-updater.jar" into the given
	 * directory.
	 * 
	 * @return full path file name of the extracted "kross-updater.jar"
	 */
	@SneakyThrows
	private String extractUpdater(String toDirectory) {
		// toDirectory is expected to end with a separator, as getTempDirectory guarantees; "/tmp/"
		// gives "/tmp/kross-updater.jar", and an existing file of that name is overwritten.
		String targetName = toDirectory + "kross-updater.jar";
		File targetFile = new File(targetName);

		// open target stream
		FileOutputStream outputStream;
		try {
			// The target is opened before the resource is looked up, so a missing resource has to
			// close and delete the freshly created file again.
			outputStream = new FileOutputStream(targetFile);
		} catch (FileNotFoundException e) {
			logger.error(new StringBuilder("could not open/create for writing '").append(targetName).append("'")
					.toString(), e);
			throw new StatusException(new ResourceMessage("update.failedWrite", Severity.error)
					.addMessageParameter("file", targetName));
		}

		// open source file
		final String resourceName = "kross-updater.jar";
		// The lookup goes through the class loader, so the name is resolved from the class path
		// root and carries no leading slash.
		InputStream input = getClass().getClassLoader().getResourceAsStream(resourceName);
		if (input == null) {
			logger.error(new StringBuilder("could not open updater resource '").append(resourceName).append("'")
					.toString());
			try {
				outputStream.close();
			} catch (Exception e) {
				logger.error(new StringBuilder("could not close stream '").append(targetName).append("'").toString(),
						e);
			}
			// Removes the empty file created above so that no zero-byte helper is left behind.
			targetFile.delete();
			throw new StatusException(new ResourceMessage("update.ioException.copy", Severity.error)
					.addMessageParameter("source", "kross-updater.jar")
					.addMessageParameter("target", targetName));
		}

		// copy data
		byte[] buffer = new byte[1024];
		// A copy failure is thrown only after the finally block has closed both streams; a partly
		// written file stays in place.
		try {
			int bytes_read;
			while ((bytes_read = input.read(buffer)) >= 0) {
				outputStream.write(buffer, 0, bytes_read);
			}
		} catch (IOException e) {
			logger.error(new StringBuilder("copy error from resource '").append("kross-updater.jar")
					.append("' to file '").append(targetName).append("'").toString(), e);
			throw new StatusException(new ResourceMessage("update.ioException.copy", Severity.error)
					.addMessageParameter("source", "kross-updater.jar")
					.addMessageParameter("target", targetName));
		} finally {
			// Close, flush and close each have their own try, so one failure does not stop the
			// others; errors here are only logged. The flush comes before the close of the output
			// stream.
			try {
				input.close();
			} catch (Exception e) {
				logger.error("could not close input stream for resource 'kross-updater.jar'", e);
			}
			try {
				outputStream.flush();
			} catch (Exception e) {
				logger.error(new StringBuilder("could not flush stream '").append(targetName).append("'").toString(),
						e);
			}
			try {
				outputStream.close();
			} catch (Exception e) {
				logger.error(new StringBuilder("could not close stream '").append(targetName).append("'").toString(),
						e);
			}
		}

		// validate copy task
		if (!targetFile.exists()) {
			// Checks that the copy actually produced a file before its path is handed to the
			// process launcher.
			logger.error(
					new StringBuilder("target file '").append(targetName).append("' does not exist, but should have been created").toString());
			throw new StatusException(new ResourceMessage("update.ioException.noexists", Severity.error)
					.addMessageParameter("file", targetName));
		}

		// return full path name
		return targetName;
	}

	/**
	 * Extracts the helper into the temporary directory, starts it and ends the JVM so the helper
	 * can replace the application jar. It needs updateJarPath from downloadUpdate. If any step
	 * throws a StatusException, System.exit is not reached and the application keeps running. The
	 * returned Process is not used, so a helper still running after the wait is left to finish on
	 * its own.
	 */
	@Override
	public final void applyUpdate() {
		final String executableFile = extractUpdater(this.tempDirectory);
		launchUpdateProcess(executableFile, this.updateJarPath);

		logger.info("ending application for update");
		System.exit(0);
	}

	/**
	 * launches the update process from executableFile and waits a short time
	 * for its exit code.
	 * <p>
	 * command line of the update process:
	 * <code>{java Binary} -jar {executableFile} -ApplicationLocation {applicationJar} -UpdateLocation {newJarFileName}</code>
	 * 
	 * @return the update process is returned to monitor its success
	 */
	@SneakyThrows
	private Process launchUpdateProcess(String executableFile, String newJarFileName) {
		// can we work with the current jar file?
		String applicationJar = null;
		try {
			// The code source location is the jar or class directory this class was loaded from;
			// toURI().getPath() decodes escapes such as %20 into spaces.
			applicationJar = (getClass().getProtectionDomain()).getCodeSource().getLocation().toURI().getPath();
		} catch (URISyntaxException e) {
			logger.error(new StringBuilder("performUpdate : false URI sintax ").append(applicationJar).toString(), e);
			throw new StatusException(new ResourceMessage("update.malformedURL", Severity.error)
					.addMessageParameter("url", applicationJar));
		}

		// Passing the path through File gives its platform form, so the
		// lastIndexOf(File.separator) used for the working directory finds the last folder.
		applicationJar = new File(applicationJar).getPath();

		// can we access the application jar file?
		if (!new File(applicationJar).exists()) {
			logger.error(
					new StringBuilder("application jar not found at expected location '").append(applicationJar).append("'").toString());
			throw new StatusException(new ResourceMessage("update.ioException.noexists", Severity.error)
					.addMessageParameter("file", applicationJar));
		}

		// can we work with the new jar file?
		if (!new File(newJarFileName).exists()) {
			logger.error(
					new StringBuilder("the new application jar not found at expected location '").append(newJarFileName).append("'").toString());
			throw new StatusException(new ResourceMessage("update.ioException.noexists", Severity.error)
					.addMessageParameter("file", newJarFileName));
		}

		// create the working directory from application jar location
		final File workDir = new File(applicationJar.substring(0, applicationJar.lastIndexOf(File.separator)));

		// create Java binary
		String javaHome = System.getProperty("java.home");
		// The helper runs on the same Java runtime as this application; for example
		// "/usr/lib/jvm/jre" becomes "/usr/lib/jvm/jre/bin/java".
		if (!javaHome.endsWith(File.separator)) {
			javaHome += File.separator;
		}
		String javaBin = javaHome + "bin" + File.separator + "java";

		// create process with parameters
		final String processCommand[] = { javaBin, "-jar", executableFile,
				// names of files to replace
				"-ApplicationLocation", applicationJar, "-UpdateLocation", newJarFileName,
		};

		// create process builder to control execution
		final ProcessBuilder processBuilder = new ProcessBuilder(processCommand);

		// set up the working directory
		processBuilder.directory(workDir);

		// start the process
		Process process;
		try {
			// The working directory is the folder holding the application jar, for example
			// "/opt/kross" for "/opt/kross/kross.jar".
			logger.info(new StringBuilder("executing '").append(processBuilder.command()).append("' in working directory '")
					.append(processBuilder.directory()).append("'").toString());
			// start returns at once; the loop below polls the process instead of blocking on it.
			process = processBuilder.start();
		} catch (IOException e) {
			logger.error(
					new StringBuilder("starting process '").append(processBuilder.command()).append("' in working directory '")
							.append(workDir.getAbsolutePath()).append("' has failed").toString(),
					e);
			throw new StatusException(new ResourceMessage("update.ioException.execute", Severity.error)
					.addMessageParameter("command", new StringBuilder(" ").append(processBuilder.command()).toString()));
		}

		// wait and watch the process to terminate
		Integer exitCode = null;
		// Polls for about 600 ms at most: milleseconds grows by 60 after each sleep and the loop
		// stops at 600, giving ten rounds. exitValue throws IllegalThreadStateException while the
		// process is alive, which the catch treats as not finished yet. An interrupted sleep is
		// ignored and the count continues.
		int milleseconds = 0;
		int waitTime = 60;
		while (exitCode == null && milleseconds < (waitTime * 10)) {
			try {
				exitCode = process.exitValue();
			} catch (IllegalThreadStateException e) {
				// intentionally, it is just a still active process
			}

			if (exitCode == null) {
				milleseconds += waitTime;
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					// intentionally
				}
			}

		}

		// looks to be still running
		if (exitCode == null) {
			// A helper still running after the poll is treated as successfully started and
			// returned like a clean exit.
			return process;
		}

		// analyze exitCode
		switch (exitCode) {
			// Codes 17 to 20 are the helper's own failure codes as noted on each case. Every code
			// other than 0 becomes a StatusException with the command line as a parameter.
			case 0 : // "update ended normally"
				logger.info(new StringBuilder("update process '").append(processBuilder.command())
						.append("' terminated successful with exit code ")
						.append(exitCode).append(" after ").append(milleseconds).append(" ms").toString());
				return process;
			case 17 : // "could not write to application jar"
				logger.error(new StringBuilder("update process '").append(processBuilder.command())
						.append("' could not write to file '")
						.append(applicationJar).append("'").toString());
				throw new StatusException(new ResourceMessage("update.execute.failedLock", Severity.error)
						.addMessageParameter("command", new StringBuilder(" ").append(processBuilder.command()).toString())
						.addMessageParameter("currentJarFile", applicationJar));
			case 18 : // "failed to copy file"
				logger.error(new StringBuilder("update process '").append(processBuilder.command())
						.append("' failed to copy '").append(newJarFileName)
						.append("' to '").append(applicationJar).append("'").toString());
				throw new StatusException(new ResourceMessage("update.execute.failedCopy", Severity.error)
						.addMessageParameter("command", new StringBuilder(" ").append(processBuilder.command()).toString())
						.addMessageParameter("currentJarFile", applicationJar)
						.addMessageParameter("newJarFileName", newJarFileName));
			case 19 : // "invalid runtime"
				logger.error(new StringBuilder("update process '").append(processBuilder.command())
						.append("' has an invalid runtime configuration").toString());
				throw new StatusException(new ResourceMessage("update.execute.invalidRuntime", Severity.error)
						.addMessageParameter("command", new StringBuilder(" ").append(processBuilder.command()).toString()));
			case 20 : // "invalid or missing command line arguments"
				logger.error(new StringBuilder("update process '").append(processBuilder.command())
						.append("' had errors in the command line").toString());
				throw new StatusException(new ResourceMessage("update.execute.commandlineErrors", Severity.error)
						.addMessageParameter("command", new StringBuilder(" ").append(processBuilder.command()).toString()));
			default :
				logger.error(new StringBuilder("update process '").append(processBuilder.command())
						.append("' terminated with unexpected exit code ")
						.append(exitCode).append(" after ").append(milleseconds).append(" ms").toString());
				throw new StatusException(new ResourceMessage("update.execute.unexpected", Severity.error)
						.addMessageParameter("command", new StringBuilder(" ").append(processBuilder.command()).toString())
						.addMessageParameter("exitCode", exitCode.toString()));
		}
	}

	/**
	 * get a list of {@link com.garnelor.kross.core.util.StatusMessage} which do contain
	 * update properly executed information from reportFile.
	 * 
	 * @return results of update process
	 * @throws {@link StatusException}
	 */
	@SneakyThrows
	public static List<com.garnelor.kross.core.util.StatusMessage> readUpdateReport(String reportFileName,
			ApplicationConfiguration configuration) {
		// Reads the report properties, deletes the file, then builds an info message from
		// UpdateDate. Errors before the delete throw. Errors after it become an error notification
		// in the returned list, so a call that returns gives at least one entry. The method is
		// static and uses no instance fields.
		List<com.garnelor.kross.core.util.StatusMessage> notifications = new ArrayList<com.garnelor.kross.core.util.StatusMessage>();

		Properties p = new Properties();
		File file = new File(reportFileName);
		InputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			logger.error(new StringBuilder("getUpdateReport : file could not be opened ").append(reportFileName)
					.toString(), e);
			throw new StatusException(new ResourceMessage("update.ioException.read", Severity.error)
					.addMessageParameter("source", reportFileName));
		}

		try {
			p.load(fis);
		} catch (IOException e) {
			logger.error(new StringBuilder("getUpdateReport : file could not be read and loaded ")
					.append(reportFileName).toString(), e);
			throw new StatusException(new ResourceMessage("update.ioException.read", Severity.error)
					.addMessageParameter("source", reportFileName));
		} finally {
			try {
				// fis is never null here, because a failed open has already thrown.
				fis.close();
			} catch (IOException e) {
				logger.error(new StringBuilder("getUpdateReport : could not close ").append(reportFileName)
						.toString(), e);
			}
		}

		// ok, we have got the update properly report go on.
		if (!file.delete()) {
			// A report that cannot be deleted stops processing with an error, so the date is
			// neither shown nor saved.
			logger.error(
					new StringBuilder("getUpdateReport : can not delete ").append(reportFileName).toString());
			throw new StatusException(new ResourceMessage("update.ioException.execute", Severity.error)
					.addMessageParameter("command", reportFileName + ".delete"));
		}

		// Any Exception is caught, so a missing bundle key or an unparsable date still yields a
		// notification instead of an exception.
		try {
			// localization and formatting maybe throws exception when key not found,
			// we have to catch them to avoid trashing an complete report, this time

			final String property = p.getProperty("UpdateDate", "no update date");
			// UpdateDate holds milliseconds since the epoch. A missing entry falls back to the
			// text "no update date", whose parse throws NumberFormatException and is reported
			// through the catch below.
			Long currentVersion = Long.valueOf(property);

			Date updateDate = new Date(currentVersion.longValue());
			ResourceBundle bundle = configuration.getMessageBundle();

			final DateFormat dateFormat = configuration.getDateFormat(LocalizationKeys.DATE_FORMAT);
			final String dateString = dateFormat.format(updateDate);
			final DateFormat timeFormat = configuration.getDateFormat(LocalizationKeys.TIME_FORMAT);
			final String timeString = timeFormat.format(updateDate);

			// String.replace substitutes literal text, so "${date}" needs no regex escaping and
			// every occurrence is replaced.
			String message = bundle.getString("update.report.message")
					.replace("${date}", dateString)
					.replace("${time}", timeString);

			// The date is stored under UPDATE_DATE and saved only after the message is queued, so
			// a failed save adds a second, error entry after the info entry.
			notifications.add(
					new com.garnelor.kross.core.util.StatusMessage(
							bundle.getString("update.report.caption"),
							message,
							Severity.info));

			// save the new CurrentVersion of preparation files
			configuration.setValue(ApplicationKeys.UPDATE_DATE, currentVersion);
			// commit
			configuration.saveConfiguration();

		} catch (Exception e) {
			// The error entry has an empty caption and the exception text as its message.
			logger.error(new StringBuilder("getUpdateReport : localization and format failure : ")
					.append(e.toString()).toString());
			notifications.add(new com.garnelor.kross.core.util.StatusMessage(
					"", e.toString(), Severity.error));
		}

		return notifications;
	}

	/**
	 * Returns java.io.tmpdir with a trailing separator, for example "/tmp" becomes "/tmp/", so
	 * callers can append file names directly.
	 */
	protected static String getTempDirectory() {
		// create temporary directory from system property
		String tmpDirName = System.getProperty("java.io.tmpdir");
		if (!tmpDirName.endsWith(File.separator)) {
			tmpDirName += File.separator;
		}

		return tmpDirName;
	}

}
