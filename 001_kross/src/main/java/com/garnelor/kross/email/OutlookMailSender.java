package com.garnelor.kross.email;

import com.garnelor.kross.core.util.FileUtils;
import com.garnelor.kross.core.model.lean.EmailContent;
import com.garnelor.kross.swt.main.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ResourceBundle;

/**
 * Open a new Outlook mail with selectable recipients and an optional attachment.
 */
public final class OutlookMailSender implements MailSender {

    /**
     * The absolute path of the program associated with .pst or .eml files
     */
    private String executablePath;

    /**
     * Probes file associations only on Windows. Any failure, including a non-zero exit from assoc
     * or ftype, leaves executablePath null, so isSupported returns false.
     */
    public OutlookMailSender() {
        try {
            // Find the mail program associated with Outlook data files
            if (System.getProperty("os.name").toLowerCase().contains("win")) {
                // The .pst association is tried first and .eml is the fallback.
                executablePath = findAssociatedProgram(".pst");
                if (executablePath == null) { // If no association for .pst extension can be found fall back on .eml
                    executablePath = findAssociatedProgram(".eml");
                }
            }
        } catch (Exception e) {
            executablePath = null; // silently failed
        }
    }

    /**
     * Returns true if the current platform supports this kind of email sending.
     */
    @Override
    public boolean isSupported() {
        return executablePath != null;
    }

    /**
     * Opens a new mail with the subject, body and the PDF report as attachment.
     *
     * @param app the current SWT application instance
     * @param emailToSend the email to send
     */
    @Override
    public void send(Application app, ResourceBundle translations, EmailContent emailToSend) {
        // this sender only writes the PDF to the temporary directory
        File content_pdf = FileUtils.saveToDirectory(FileUtils.getTempDirectory(),
                emailToSend.getName() + ".pdf", emailToSend.getPdfBytes());

        // No recipients are passed, so the message part starts with '?' and the user picks
        // recipients in the mail window.
        composeMail(emailToSend.getSubject(), emailToSend.getBody(), content_pdf);
    }

    /**
     * Open a new Outlook mail with selectable recipients and an optional attachment.
     */
    private void composeMail(String subject, String body, File attachment, String... recipients) {
        final StringBuilder commandMessage = new StringBuilder();
        // Each recipient is URL-encoded, and the recipients are joined with ';'.
        for (String recipient : recipients) {
            if (commandMessage.length() != 0) {
                commandMessage.append(';');
            }
            // Outlook doesn't understand '+' for space, but '%20'
            commandMessage.append(URLEncoder.encode(recipient).replace("+", "%20"));
        }
        // '?' follows nothing and '&' follows the recipient list. Example: subject "Flow report"
        // gives "?subject=Flow%20report&body=...".
        commandMessage.append(recipients.length == 0 ? '?' : '&').append("subject=")
                .append(URLEncoder.encode(subject).replace("+", "%20"));
        commandMessage.append('&').append("body=")
                .append(URLEncoder.encode(body).replace("+", "%20"));

        // Quoted so that a path with spaces stays one token.
        final String fullExePath = new StringBuilder().append('"')
                .append(executablePath).append('"').toString();

        // Four arguments without an attachment, six with one.
        final String[] execArgs;
        if (attachment == null) {
            execArgs = new String[4];
        } else {
            execArgs = new String[6];
        }
        // These are Outlook switches: /c ipm.note creates a new mail item, /m takes the
        // mailto-style text, and /a takes the attachment path.
        execArgs[0] = "/c";
        execArgs[1] = "ipm.note";
        execArgs[2] = "/m";
        execArgs[3] = commandMessage.toString();
        if (attachment != null) {
            execArgs[4] = "/a";
            execArgs[5] = new StringBuilder().append('"')
                    .append(attachment.getAbsolutePath()).append('"').toString();
        }
        // Run on its own thread: a mail program that was not running yet keeps its output open
        // until the user closes it, and the caller must not wait for that.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(fullExePath, execArgs);
            }
        }, "compose mail").start();
    }

    /**
     * Finding the associated Program of an extention, use the "assoc" command
     * to search for the File Type, then use the ftype command with that type
     * to find the default program.
     * <p>
     * Ex:
     * <tt>
     * assoc .rtf
     * .rtf=RTFfile
     * ftype RTFfile
     * RTFfile="C:\Program Files\Windows NT\Accessories\wordpad.exe" ..%1
     * </tt>
     */
    private static String findAssociatedProgram(String extension) {
        // Accepts both "pst" and ".pst".
        if (!extension.startsWith(".")) {
            extension = "." + extension;
        }
        // Only letters and digits pass, because the extension ends up on a cmd command line.
        if (!(extension.matches("\\.[a-zA-Z0-9]+"))) { // validates the extension
            throw new IllegalArgumentException("Invalid Extension: " + extension);
        }
        final String responseLine1[] = runCmd("assoc", extension);
        // Exactly one output line is expected. Anything else gives null.
        if (responseLine1.length == 1) {
            final String fileType
                    = responseLine1[0].
                    substring(responseLine1[0].indexOf('=') + 1);
            final String responseLine2[] = runCmd("ftype", fileType);
            if (responseLine2.length == 1) {
                final String commandLine = responseLine2[0];
                int equalPosition = commandLine.indexOf('=');
                if (equalPosition == -1) {
                    return null;
                }
                // The path is the first quoted part, and its opening quote must come after '='.
                // Example: RTFfile="C:\...\wordpad.exe" %1 gives C:\...\wordpad.exe. Zero means no
                // quote was found.
                int typeStart = commandLine.indexOf('"') + 1;
                if (typeStart == 0 || typeStart < equalPosition) {
                    return null;
                }
                int typeEnd = commandLine.indexOf('"', typeStart);
                if (typeEnd == -1) {
                    return null;
                }
                return commandLine.substring(typeStart, typeEnd);
            }
        }
        return null;
    }

    /**
     * Runs the program directly with command as element 0. A non-zero exit throws with the error
     * output, and an IOException is wrapped in a RuntimeException.
     */
    private static String[] runCommand(String command, String... args) {
        final String commandLine[] = new String[args.length + 1];
        System.arraycopy(args, 0, commandLine, 1, args.length);
        commandLine[0] = command;
        try {
            final Process process
                    = Runtime.getRuntime().exec(commandLine);
            final String response = readStream(
                    process.getInputStream(), "\n");
            // Standard output has been read to its end; the exit code waits for the program to end.
            final int exitValue = process.waitFor();
            if (exitValue != 0) {
                throw new RuntimeException(readStream(
                        process.getErrorStream(), null));
            }
            return response.split("\\n");
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("Error executing command: " + command,
                    e);
        }
    }

    /**
     * assoc and ftype are cmd built-ins, so they run through "cmd /c". Only the first element of
     * args is used.
     */
    private static String[] runCmd(String command, String... args) {
        final String commandLine[] = new String[4];
        System.arraycopy(args, 0, commandLine, 3, 1);
        commandLine[0] = "cmd";
        commandLine[1] = "/c";
        commandLine[2] = command;
        try {
            final Process process
                    = Runtime.getRuntime().exec(commandLine);
            final String response = readStream(
                    process.getInputStream(), "\n");
            final int exitValue = process.waitFor();
            if (exitValue != 0) {
                throw new RuntimeException(readStream(
                        process.getErrorStream(), null));
            }
            return response.split("\\n");
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("Error executing command: " + command,
                    e);
        }
    }

    /**
     * Joins the lines with lineSeparator, or with a single space when it is null. Empty output
     * gives "", which split turns into one empty line.
     */
    private static String readStream(InputStream is,
            String lineSeparator) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            final StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                if (buffer.length() != 0) {
                    buffer.append(lineSeparator == null ? ' ' : lineSeparator);
                }
                buffer.append(line);
            }
            return buffer.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
}
