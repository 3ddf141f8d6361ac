/*
 * Sends mail through a bundled Windows helper program that runs as an external process. During
 * showDialog the helper is copied from the classpath into the temp directory alongside the
 * attachment files. If the user entered non-empty text, the helper is then run with that text, the
 * attachment description and name, and a semicolon-separated list of attachment paths, and the
 * call blocks until the process exits. All temporary files, including the helper, are deleted
 * afterwards.
 */
package com.garnelor.kross.email;

import com.garnelor.kross.core.model.lean.Attachment;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.swt.main.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import lombok.SneakyThrows;

public final class MapiEmailImplementation extends AbstractEmailSender implements EmailImplementation {

    @Override
    public final boolean isAvailable() {
        // Matches any os.name that contains "win" after lowercasing.
        return System.getProperty( "os.name" ).toLowerCase().contains( "win" );
    }

    @Override
    @SneakyThrows
    public final void sendEmail( final Application application, final ResourceBundle resourceBundle, final Attachment attachment ) {

        // Blocks until the dialog closes, and also fills tempDir and attachments through the
        // overridden buildAttachments.
        showDialog( application, resourceBundle, attachment );

        List attachments = this.attachments;
        String text = this.bodyText;

        // Cancelling leaves bodyText null for a fresh sender, so nothing is executed and only the
        // cleanup below runs.
        if( text != null && !text.isEmpty() ) {
            File exe = new File( tempDir + "mapisend.exe" );
            String filesParam = "";

            for( Iterator i = attachments.iterator(); i.hasNext(); ) {

                File current = (File) i.next();

                // Leaves out the helper itself; e.g. files /t/a.xml, /t/a.pdf and /t/mapisend.exe
                // give "/t/a.xml;/t/a.pdf".
                if( !current.getName().equals( "mapisend.exe" ) ) {
                    if( !filesParam.isEmpty() ) {
                        filesParam += ";";
                    }
                    filesParam += current.getAbsolutePath();
                }
            }

            // String.valueOf turns a null description or name into the text "null".
            String[] command = {
                    exe.getAbsolutePath(), "-i",
                    "-r", text,
                    "-m", String.valueOf( attachment.getDescription() ),
                    "-s", String.valueOf( attachment.getName() ),
                    "-f", filesParam };

            try {
                logger.debug( "Executing mail: " + Arrays.toString( command ) );
                Process process = Runtime.getRuntime().exec( command );
                // Waiting for the exit keeps the files in place until the helper has finished with
                // them.
                process.waitFor();
            } catch( Exception x ) {
                // The failure path cleans up here because the throw skips the final delete.
                deleteTempFiles( attachments );
                logger.error( "Unexpected exception", x );
                throw new StatusException( new UnhandledExceptionStatus( x, "email.mapisend.error" ) );
            }
        }

        deleteTempFiles( this.attachments );
    }

    @Override
    protected final List buildAttachments( final Attachment attachment ) {
        // Appends the helper after the two base files, so it is also written before the dialog
        // opens.
        List list = super.buildAttachments( attachment );
        File exe = createMapiExecutable();
        list.add( exe );
        return list;
    }

    /**
     * Copies the resource in 1024-byte chunks; any failure, including a missing resource, is
     * rethrown as a StatusException carrying the target file name.
     */
    @SneakyThrows
    private File createMapiExecutable() {
        File tempFile = null;

        try( InputStream is = getClass().getResourceAsStream( "/com/garnelor/kross/email/mapisend.exe" ) ) {
            tempFile = new File( tempDir + "mapisend.exe" );

            try( OutputStream os = new FileOutputStream( tempFile ) ) {
                byte buffer[] = new byte[1024];
                int len;

                while( ( len = is.read( buffer ) ) != -1 ) {
                    os.write( buffer, 0, len );
                }
            }

        } catch( Exception x ) {
            throw new StatusException( new UnhandledExceptionStatus( x, "save.error.writing" ).addMessageParameter( "fileName", tempFile.getName() ) );
        }

        return tempFile;
    }

}
