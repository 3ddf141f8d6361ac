/*
 * Collects a message body from the user in a modal SWT dialog and prepares temporary attachment
 * files for a subclass to send. showDialog first writes the attachment files, then builds the
 * dialog and runs a nested event loop until the shell is disposed. The package's button and key
 * listeners end that loop, and the send and Enter listeners store the trimmed text in bodyText
 * before doing so. After showDialog returns, a subclass reads bodyText, tempDir and attachments,
 * and calls deleteTempFiles to remove the files.
 */
package com.garnelor.kross.email;

import com.garnelor.kross.core.model.lean.Attachment;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.widgets.ShellIcons;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import lombok.SneakyThrows;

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

public abstract class AbstractEmailSender {

    protected static final Logger logger = LoggerFactory.getLogger( AbstractEmailSender.class );

    /**
     * Written by SendButtonListener and EnterKeyListener; cancelling leaves it unchanged, so it
     * stays null for a fresh sender.
     */
    protected String bodyText = null;
    protected String tempDir = null;
    /**
     * Holds the File objects from buildAttachments, in the order they were added.
     */
    protected List attachments = null;

    public final void showDialog( Application application, ResourceBundle resourceBundle, Attachment attachment ) {
        final Shell shell;

        // File paths are later formed by plain string concatenation of this value and a file name.
        tempDir = System.getProperty( "java.io.tmpdir" );
        // Runs before the dialog is built, so the files already exist on disk while the user
        // types.
        attachments = buildAttachments( attachment );

        Shell parent = application.getShell();

        shell = new Shell( parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL );

        ShellIcons.applyIcons( shell );

        shell.setText( resourceBundle.getString( "email.dialog.title" ) );
        shell.setLayout( new GridLayout( 2, false ) );

        Label label = new Label( shell, SWT.NONE );
        label.setText( resourceBundle.getString( "email.dialog.description" ) );

        final Text text = new Text( shell, SWT.BORDER );
        // Spans both grid columns, which places the text field on its own row below the label.
        GridData gd = new GridData( SWT.FILL, SWT.CENTER, false, false, 2, 1 );
        text.setLayoutData( gd );

        Composite container = new Composite( shell, SWT.NONE );
        container.setLayout( new RowLayout( SWT.HORIZONTAL ) );

        final Button send = new Button( container, SWT.PUSH );
        send.setText( resourceBundle.getString( "button.send" ) );
        send.addListener( SWT.Selection, new SendButtonListener( this, text, shell ) );

        final Button cancel = new Button( container, SWT.PUSH );
        cancel.addSelectionListener( new CancelButtonListener( this, shell ) );
        cancel.setText( resourceBundle.getString( "button.cancel" ) );

        text.addListener( SWT.Modify, new TextChangeListener( this, text, send ) );
        shell.addListener( SWT.Traverse, new EnterKeyListener( this, text, shell ) );

        shell.pack();
        shell.open();

        Rectangle mainBounds = application.getShell().getBounds();
        Point shellSize = shell.computeSize( SWT.DEFAULT, SWT.DEFAULT, true );
        // Centers the dialog over the main window; e.g. main x=100 and width=800 with a dialog
        // width of 300 give x = 100 + 400 - 150 = 350.
        shell.setBounds( new Rectangle(
                mainBounds.x + mainBounds.width / 2 - shellSize.x / 2,
                mainBounds.y + mainBounds.height / 2 - shellSize.y / 2,
                shellSize.x,
                shellSize.y ) );
        Display display = parent.getDisplay();
        // Blocks the caller until a listener disposes the shell, while still dispatching other UI
        // events.
        while( !shell.isDisposed() ) {
            if( !display.readAndDispatch() ) {
                display.sleep();
            }
        }
    }

    /**
     * Expects every element to be a File; a file that cannot be deleted is only logged and the
     * loop moves on.
     */
    protected static void deleteTempFiles( List attachments ) {
        for( Iterator i = attachments.iterator(); i.hasNext(); ) {

            File current = (File) i.next();

            boolean delete = current.delete();

            if( !delete ) {
                logger.warn( "Failed to delete file '" + current.getAbsolutePath() + "' after sending an email with the sendmapi.exe" );
            }
        }
    }

    /**
     * Returns a fresh list with the thumbnail file first and the data file second, so overrides
     * can append more files; e.g. a mime type value "abc" gives "abc.xml" and "abc.pdf".
     */
    protected List buildAttachments( Attachment attachment ) {
        List list = new ArrayList();

        List attachments = new ArrayList();

        attachments.add( saveTempFile( attachment.getMimeType() + ".xml", attachment.getThumbnail() ) );
        attachments.add( saveTempFile( attachment.getMimeType() + ".pdf", attachment.getData() ) );

        list.addAll( attachments );

        return list;
    }

    /**
     * Null data yields an empty file; a failure in opening, writing or closing is rethrown as a
     * StatusException carrying the file name.
     */
    @SneakyThrows
    private File saveTempFile( String fileName, byte[] data ) {
        File tempFile = null;
        try {
            tempFile = new File( tempDir + fileName );
            FileOutputStream fos = new FileOutputStream( tempFile );
            try {
                if( data != null ) {
                    fos.write( data );
                }
            } finally {
                fos.close();
            }
        } catch( Exception x ) {
            throw new StatusException( new UnhandledExceptionStatus( x, "save.error.writing" ).addMessageParameter( "fileName", tempFile.getName() ) );
        }
        return tempFile;
    }
}
