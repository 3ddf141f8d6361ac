/*
 * Writes an email's XML and PDF bytes to files in the system temporary directory, then shows a
 * modal dialog asking for a recipient and runs its own event loop until the dialog closes. The
 * three dialog listeners share state through the protected recipient field: send and Return store
 * the trimmed text, while cancel leaves it null. Subclasses call promptForRecipient first, then
 * read recipient and attachments, and remove the files with deleteFiles; createAttachments can be
 * overridden to add more files.
 */
package com.garnelor.kross.email;

import com.garnelor.kross.core.model.lean.EmailContent;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.core.status.ErrorInfo;
import com.garnelor.kross.swt.util.SwtShells;
import com.garnelor.kross.swt.main.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A base email generation class that writes the report files as attachments and asks for a recipient.
 */
public abstract class EmailSender {
    protected static final Logger LOG = LoggerFactory.getLogger(EmailSender.class);

    /**
     * Null until the send or Return listener sets it, so a cancelled dialog leaves it null.
     */
    protected String recipient = null;
    /**
     * Read from java.io.tmpdir at each prompt and put directly in front of file names when files
     * are written.
     */
    protected String tempDirectory = null;
    /**
     * Files written by the latest prompt, in the order createAttachments returned them.
     */
    protected List<File> attachments = null;

    /**
     * Writes the attachments to the temporary directory and prompts the user to enter a recipient.
     */
    public final void promptForRecipient(Application app, ResourceBundle translations, EmailContent emailToSend) throws ApplicationException {
        // Cleared first so a recipient from an earlier prompt cannot survive a cancel.
        recipient = null;
        tempDirectory = System.getProperty("java.io.tmpdir");
        // Files are written before the dialog exists; if writing fails, the ApplicationException
        // propagates and no dialog is shown.
        attachments = createAttachments(emailToSend);

        // open a dialog to prompt the user for an email recipient
        Display display = app.getShell().getDisplay();
        final Shell dialog = new Shell(app.getShell(), SWT.MODELESS | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
        SwtShells.configure(dialog);
        dialog.setText(translations.getString("email.dialog.title"));

        GridLayout layout = new GridLayout(2, false);
        dialog.setLayout(layout);

        Label label = new Label(dialog, SWT.NONE);
        label.setText(translations.getString("email.dialog.description"));

        Text recipientText = new Text(dialog, SWT.BORDER);
        // Spans both grid columns, so the field takes its own row below the label.
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        recipientText.setLayoutData(data);

        Composite buttons = new Composite(dialog, SWT.NONE);
        RowLayout buttonsLayout = new RowLayout(SWT.HORIZONTAL);
        buttons.setLayout(buttonsLayout);

        final Button sendButton = new Button(buttons, SWT.PUSH);
        sendButton.setText(translations.getString("button.send"));
        sendButton.addListener(SWT.Selection, new SendButtonListener(this, recipientText, dialog));

        Button cancelButton = new Button(buttons, SWT.PUSH);
        cancelButton.addSelectionListener(new CancelButtonListener(this, dialog));
        cancelButton.setText(translations.getString("button.cancel"));

        // Enables or disables the send button on each change of the field's text.
        recipientText.addListener(SWT.Modify, new RecipientTextListener(this, recipientText, sendButton));
        // Lets the Return key finish the dialog the same way as the send button.
        dialog.addListener(SWT.Traverse, new EnterKeyListener(this, recipientText, dialog));
        dialog.pack();

        // center the dialog over the parent window
        dialog.open();
        Rectangle parentBounds = app.getShell().getBounds();
        Point dialogSize = dialog.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        // Centers the dialog on the parent: for a parent at x=100 with width 800 and a dialog 300
        // wide, x = 100 + 400 - 150 = 350; y is found the same way from the heights.
        Rectangle bounds = new Rectangle(parentBounds.x + (parentBounds.width / 2) - (dialogSize.x / 2), parentBounds.y + (parentBounds.height / 2) - (dialogSize.y / 2), dialogSize.x, dialogSize.y);
        dialog.setBounds(bounds);

        // Process messages until the dialog is disposed
        while (!dialog.isDisposed()) {
            // Sleeps when no event is pending, so waiting does not spin the CPU.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Deletes all managed files.
     */
    protected static void deleteFiles(List<File> files) {
        // Each file is tried even after an earlier delete fails; failures are only logged, never
        // thrown.
        for (File f : files) {
            boolean result = f.delete();
            if (!result) {
                LOG.warn("Failed to delete file '" + f.getAbsolutePath() + "' after sending an email with the sendmapi.exe");
            }
        }
    }

    /**
     * Returns a new mutable list with the XML file first and the PDF file second, so overrides can
     * append to it.
     */
    protected List<File> createAttachments(EmailContent emailToSend) throws ApplicationException {
        List<File> result = new ArrayList<>();
        List<File> files = new ArrayList<>();

        File content_xml = writeTempFile(emailToSend.getName() + ".xml", emailToSend.getXmlBytes());
        files.add(content_xml);
        File content_pdf = writeTempFile(emailToSend.getName() + ".pdf", emailToSend.getPdfBytes());
        files.add(content_pdf);
        result.addAll(files);
        return result;
    }

    private File writeTempFile(String fileName, byte[] contents) throws ApplicationException {
        File f = null;
        try {
            f = new File(tempDirectory + fileName);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(contents);
            }
        } catch (Exception e) {
            // the file could not be written to disk
            ErrorInfo ei = new ErrorInfo(e, "save.error.writing").withParameter("fileName", f.getName());
            // Any write failure becomes an ApplicationException that carries the file name for the
            // error message.
            throw new ApplicationException(ei);
        }
        return f;
    }
}
