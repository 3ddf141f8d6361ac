package com.garnelor.kross.email;

import com.garnelor.kross.core.model.lean.EmailContent;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.core.status.ErrorInfo;
import com.garnelor.kross.swt.main.Application;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A mail sending class. It extracts and uses the bundled mapisend.exe tool to generate
 * an email (including subject and attachment(s)). The email has to be sent by the user
 * of the application.
 */
public final class MapiMailSender extends EmailSender implements MailSender {

    /**
     * Returns true if the current platform supports this kind of email sending.
     */
    @Override
    public boolean isSupported() {
        // mapisend.exe only runs on Windows
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

    /**
     * Prompts the user to enter a recipient and sends out the report as an email.
     *
     * @param app the current SWT application instance
     * @param emailToSend the email to send
     */
    @Override
    public void send(Application app, ResourceBundle translations, EmailContent emailToSend) throws ApplicationException {
        // Returns only after the dialog closes. By then the XML, the PDF and the tool have been
        // written to the temporary directory.
        promptForRecipient(app, translations, emailToSend);

        List<File> f = attachments;
        String recipient = this.recipient;
        // Null after cancel, or empty for whitespace-only input. In that case nothing is sent, but
        // the files are still deleted below.
        if (recipient != null && !recipient.isEmpty()) {
            // all attachment paths except the tool itself are joined into one "-f" option
            File serialExe = new File(tempDirectory + "mapisend.exe");
            String filePaths = "";
            for (File file : f) {
                // The tool is in the list because createAttachments adds it. The result looks like
                // "C:\Temp\r.xml;C:\Temp\r.pdf".
                if (!file.getName().equals("mapisend.exe")) {
                    if (!filePaths.isEmpty()) {
                        filePaths += ";";
                    }
                    filePaths += file.getAbsolutePath();
                }
            }

            // Passed as an array, so body and subject each arrive as one argument and are not
            // split on spaces.
            String[] cmd = new String[] {
                    serialExe.getAbsolutePath(), "-i",
                    "-r", recipient,
                    "-m", emailToSend.getBody(),
                    "-s", emailToSend.getSubject(),
                    "-f", filePaths };
            try {
                LOG.debug("Executing mail: " + String.join(" ", cmd));
                Runtime r = Runtime.getRuntime();
                Process p = r.exec(cmd);
                // Waits for the tool to exit, so the files are still there while it reads them.
                // This blocks the UI thread.
                p.waitFor();
            } catch (Exception e) {
                // The files are deleted here because the exception skips the deletion at the end
                // of the method.
                deleteFiles(f);
                LOG.error("Unexpected exception", e);
                ErrorInfo ei = new ErrorInfo(e, "email.mapisend.error");
                throw new ApplicationException(ei);
            }
        }
        deleteFiles(attachments);
    }

    /**
     * Extracts the mapisend.exe tool for email generation and adds it to the super.class implementation.
     */
    @Override
    protected List<File> createAttachments(EmailContent emailToSend) throws ApplicationException {
        // The tool is appended after the XML and PDF, so deleteFiles removes it together with
        // them.
        List<File> result = super.createAttachments(emailToSend);
        File serialExe = extractMapiSendExe();
        result.add(serialExe);
        return result;
    }

    private File extractMapiSendExe() throws ApplicationException {
        // If the resource is missing, in is null. The read inside the try then fails and is
        // reported as save.error.writing.
        InputStream in = getClass().getResourceAsStream("/com/garnelor/kross/email/mapisend.exe");
        File f = null;
        OutputStream out = null;
        try {
            f = new File(tempDirectory + "mapisend.exe");
            out = new FileOutputStream(f);
            byte buf[] = new byte[1024];
            int len;
            // Copies in 1 KB chunks until the end of the stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            // the file could not be written to disk
            ErrorInfo ei = new ErrorInfo(e, "save.error.writing").withParameter("fileName", f.getName());
            throw new ApplicationException(ei);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return f;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more can be done here
            }
        }
    }
}
