/*
 * Replaces an application JAR with a downloaded update and restarts the application, run as its
 * own program through main. main loads the configuration and sets up logback, then checks that it
 * runs from a JAR file, which is marked for deletion on exit. It reads the two paths from the
 * command line and polls until the application JAR can be opened for writing. It then calls
 * updateApplicationJar, createUpdateReportProperties and startUpdatedApplication in that order,
 * because the launch reads the two path fields the first two set. Fatal failures end the process
 * with one of the ERROR_ exit codes.
 */
package com.garnelor.kross.update;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import com.garnelor.kross.core.Configuration;
import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.update.gui.ExceptionNotificator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultApplicationUpdater implements ApplicationUpdater {
	
	protected final Logger logger = LoggerFactory.getLogger(DefaultApplicationUpdater.class);
	
	/**
	 * Set by updateApplicationJar only after the copy loop finishes, and read by
	 * startUpdatedApplication to build the launch command and working directory.
	 */
	protected String applicationJarFile;
	
	public static final String APPLICATION_LOCATION = "ApplicationLocation";
	public static final String UPDATE_LOCATION = "UpdateLocation";
	public static final String UPDATE_REPORT_NAME = "update_report";
	/**
	 * Set by createUpdateReportProperties and passed to the relaunched application as the value of
	 * -update_report.
	 */
	protected String updateReportFileLocation;
	
	/** Der Fehlercode wenn keine Schreibberechtigung für die Anwendungs-JAR Datei besteht */
	public final static int ERROR_APPLICATION_JAR_NOT_WRITABLE = 17;
	/** das Updaterprogramm konnte die alte Version nicht gegen die neue Version austauschen */
	public final static int ERROR_COPY_JARS = 18;
	/** das Updaterprogramm konnte seine eigene JAR nicht finden bzw. lief nicht in einer JAR */
	public final static int ERROR_INVALID_RUNTIME = 19;
	/** Fehler beim Parsen der Kommandozeilen */
	public final static int ERROR_COMMAND_LINE = 20;
	public final static int SUCCESS = 0;
	
	/**
	 * Key in the report properties; its value is the update time in epoch milliseconds as a
	 * decimal string.
	 */
	public static final String UPDATE_DATE = "UpdateDate";
	
	@Override
	public void updateApplicationJar(String applicationJarFile,
			String updateJarFile) throws IOException {
		// Copies in 1024-byte chunks until read returns -1 at end of stream, overwriting the
		// application JAR from its start.
		byte[] buffer = new byte[1024];
		File updateFile = new File(updateJarFile);
        FileInputStream updateFileStream = null;
        FileOutputStream applicationFileStream = null;
        try {
        	updateFileStream = new FileInputStream(updateFile);		// Update Datei zum lesen
        	applicationFileStream = new FileOutputStream(applicationJarFile);	// Anwendungs Datei zum schreiben
            int numBytesRead;
            while ((numBytesRead = updateFileStream.read(buffer)) >= 0) 
            {
            	applicationFileStream.write(buffer, 0, numBytesRead);
            	
            }
            this.applicationJarFile = applicationJarFile;
        } finally {
            try {
            	if (applicationFileStream != null) {
            		applicationFileStream.flush();
            		applicationFileStream.close();
            	}
            } catch (Exception exc) {}
            try {
            	if (updateFileStream != null) {
            		updateFileStream.close();
            	}
            } catch (Exception exc) {}
            // Runs in the finally block, so the downloaded update file is removed whether or not
            // the copy succeeded; if deleting fails now, deletion is put off until the JVM exits.
            if (!updateFile.delete())
            	updateFile.deleteOnExit();
        }
	}
	
	@Override
	public void createUpdateReportProperties() throws IOException {
		Properties updateReport = new Properties();
		String updateTime = Long.toString(System.currentTimeMillis());
		updateReport.setProperty(UPDATE_DATE, updateTime);
		logger.info("update at " + updateTime);
		String tmpDirectory = System.getProperty("java.io.tmpdir");
		if (!tmpDirectory.endsWith(File.separator)) {
			tmpDirectory += File.separator;
		}
		// The file is named after the timestamp, e.g. tmpdir "/tmp" and time 1234567890123 give
		// "/tmp/1234567890123.properties".
		updateReportFileLocation = tmpDirectory + updateTime + ".properties";
		File reportFile = new File(updateReportFileLocation);
		OutputStream reportFileStream = null;
		try {
			reportFileStream = new FileOutputStream(reportFile);
			// The header comment is empty, so the stored file holds only the comment lines
			// Properties.store writes and the UpdateDate entry.
			updateReport.store(reportFileStream, "");
		} finally { 
			if (reportFileStream != null)
				try { reportFileStream.close(); } catch (IOException e) {}
		}
	}
	
	@Override
	public void startUpdatedApplication() throws IOException {
		// The working directory is the text before the last separator, e.g. "/opt/app/kross.jar"
		// gives "/opt/app"; the path must contain a separator, since substring(0, -1) throws.
		File workingDirectory = new File(applicationJarFile.substring(0, applicationJarFile.lastIndexOf(File.separator)));
		// get java executable
		String javaExecutable = System.getProperty("java.home");
		if (!javaExecutable.endsWith(File.separator)) {
			javaExecutable += File.separator;
		}
		javaExecutable += "bin" + File.separator + "java";
		String osName = System.getProperty("os.name", "");
		String[] arguments;
		// On macOS one extra JVM flag is inserted, so the array needs six slots, e.g. [java,
		// -XstartOnFirstThread, -jar, app.jar, -update_report, report.properties]; elsewhere five.
		if (osName.toLowerCase().contains("Mac".toLowerCase())) {
			arguments = new String[6];
		} else {
			arguments = new String[5];
		}
		int idx = 0;
		arguments[idx++] = javaExecutable;
		if (osName.toLowerCase().contains("Mac".toLowerCase())) {
			arguments[idx++] = "-XstartOnFirstThread";
		}
		arguments[idx++] = "-jar";
		arguments[idx++] = applicationJarFile;
		arguments[idx++] = "-" + UPDATE_REPORT_NAME;
		arguments[idx++] = updateReportFileLocation;
		ProcessBuilder pb = new ProcessBuilder(arguments);
		pb.directory(workingDirectory);
		logger.info("executing '" + pb.command() + "' in working directory '" + pb.directory() + "'");
		// The child process is started but not waited on, so the updater can end while the
		// application keeps running.
		pb.start();
	}
	
	
	
	public static void main(String[] args) {
		Configuration configuration = new Configuration();
		// A configuration error is kept until logging is set up, so it can be written to the log
		// instead of being lost.
		StatusException statusException = null;
		try {
			configuration.loadConfigValues();
		} catch (StatusException exc) {
			statusException = exc;
		}
		configureLogging(configuration);
		Logger logger = LoggerFactory.getLogger(DefaultApplicationUpdater.class);
		logger.info("starting updater with arguments: " + Arrays.toString(args));
		if (statusException != null) {
			logger.error("during configuration loading an error occurred", statusException);
		}
		// get our own running jar file
		DefaultApplicationUpdater updater = new DefaultApplicationUpdater();
		File updaterFile = null;
		try {
			// Resolves the location this class was loaded from; when run via java -jar this is the
			// updater JAR itself.
			updaterFile = new File(DefaultApplicationUpdater.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
		} catch (URISyntaxException exc) {
			logger.error("could not determine running jar file", exc);
			System.exit(ERROR_INVALID_RUNTIME);
		}
		if (!updaterFile.isFile()) {
			logger.error("the running process seems not to be in a JAR file '" + updaterFile.getAbsolutePath() + "'");
			System.exit(ERROR_INVALID_RUNTIME);
		}
		// The updater deletes its own JAR when the JVM exits.
		updaterFile.deleteOnExit();
		
		Options options = new Options();
		// Option names are used as written, so the updater expects arguments like
		// -ApplicationLocation <path> and -UpdateLocation <path>.
		options.addOption(new Option(APPLICATION_LOCATION, true,"application jar file"));
		options.addOption(new Option(UPDATE_LOCATION, true,"downloaded update jar file"));
        
        CommandLine commandLine = null;
        try {
        	commandLine = new PosixParser().parse(options, args);
        } catch (ParseException exc) {
        	logger.error("error parsing the command line", exc);
        	System.exit(ERROR_COMMAND_LINE);
        }
        if (!commandLine.hasOption(APPLICATION_LOCATION)) {
        	logger.error("no command line argument for application jar location " + APPLICATION_LOCATION);
        	System.exit(ERROR_COMMAND_LINE);
        }
        if (!commandLine.hasOption(UPDATE_LOCATION)) {
        	logger.error("no command line argument for update jar location " + UPDATE_LOCATION);
        	System.exit(ERROR_COMMAND_LINE);
        }
        
        String applicationJarFile = commandLine.getOptionValue(APPLICATION_LOCATION);				// current application jar
        String updateJarFile = commandLine.getOptionValue(UPDATE_LOCATION);							// new version in jar
        
        // Probes by opening the JAR for writing every 100 ms until it succeeds or the configured
        // timeout is reached. With a timeout of 3000 this allows 30 attempts; with 0 the loop
        // never runs and the updater exits with ERROR_APPLICATION_JAR_NOT_WRITABLE.
        boolean isWritable = false;
        int millisecondsWaited = 0;
        int maxWait = configuration.getInteger(Configuration.application.updateLockTimeout);
        while (!isWritable && millisecondsWaited < maxWait) {
	        FileOutputStream fos = null;
			try {
		        fos = new FileOutputStream(applicationJarFile);
		        isWritable = true;
		    } catch (Exception exc) {
		    	isWritable = false;
		    } finally {
		    	if (fos != null)
		    		try { fos.close(); } catch (Exception e) {};
		    }
			if (!isWritable) {
				millisecondsWaited += 100;
				try {
					Thread.sleep(100);
				} catch (Exception e) {};
			}
        }
        if (!isWritable) {
        	logger.error("waited in vain " + millisecondsWaited + " ms for file '" + applicationJarFile + "' to become writable");
        	System.exit(ERROR_APPLICATION_JAR_NOT_WRITABLE);
        } else {
        	logger.info("after " + millisecondsWaited + " ms file '" + applicationJarFile + "' is writable");
        }
        
        
        // A copy failure is fatal and ends with ERROR_COPY_JARS.
        try {
			updater.updateApplicationJar(applicationJarFile, updateJarFile);
		} catch (IOException exc) {
			logger.error("could not copy '" + updateJarFile + "' to '" + applicationJarFile + "'", exc);
			System.exit(ERROR_COPY_JARS);
		}
        // A report failure is not fatal: the error is shown and the launch still goes ahead. The
        // report path is assigned before the file is opened, so the application still gets that
        // path.
        try {
        	updater.createUpdateReportProperties();			// create the properties file
        } catch (IOException exc) {
        	logger.error("could not create report properties file '" + updater.updateReportFileLocation + "'", exc);
        	ExceptionNotificator.notificateAPIException(exc);
        }
        
        // A launch failure is logged and shown, and main then returns normally.
        try {
        	updater.startUpdatedApplication();
        } catch (IOException exc) {
        	logger.error("could not start updated application jar '" + applicationJarFile + "'", exc);
        	ExceptionNotificator.notificateAPIException(exc);
        }
	}
	
	/**
	 * Sets up logback from the logback.xml on the class path, giving it the canonical current
	 * directory and "debug" or "info" as variables. If any step throws, it prints to standard
	 * error and returns before writing the startup log lines.
	 */
	protected static void configureLogging(Configuration configuration) {
		String currentDir = null;
		try {
			currentDir = new File(".").getCanonicalPath() + File.separator;
	        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
	        // Reset drops any earlier logback setup so that only the configuration loaded here
	        // applies.
	        loggerContext.reset();
	        loggerContext.putProperty("logging-directory", currentDir);
	        loggerContext.putProperty("logging-level", (configuration.getBoolean(Configuration.application.isDebugEnabled) ? "debug" : "info"));
	        JoranConfigurator jc = new JoranConfigurator();
	        jc.setContext(loggerContext);
	        jc.doConfigure(DefaultApplicationUpdater.class.getClassLoader().getResource("logback.xml"));
		} catch (Exception exc) {
			System.err.println("could not configure the logging service");
			exc.printStackTrace(System.err);
			return;	
		}
        Logger logger = LoggerFactory.getLogger(DefaultApplicationUpdater.class);
        logger.info("Starting 'application-updater' version " + configuration.getString(Configuration.application.completeVersion));
        logger.info("Logging to directroy '{}'", currentDir);
	}
	
	public static List<Option> createCommandLineOptions() {
	        List<Option> options = new ArrayList<Option>();
	        OptionBuilder.withArgName("file");
	        OptionBuilder.hasArg();
	        OptionBuilder.isRequired(false);
	        OptionBuilder.withDescription("report file containing update results");
	        Option reportFile = OptionBuilder.create(UPDATE_REPORT_NAME);
	        options.add(reportFile);
	        return options;
	}

}
