package com.garnelor.kross.email;

import com.garnelor.kross.core.model.lean.Attachment;
import com.garnelor.kross.core.status.ResourceMessage;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.util.FileUtils;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.widgets.ShellIcons;

import java.io.File;
import java.util.ResourceBundle;

import lombok.SneakyThrows;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends mail by driving an installed Outlook through OLE automation. The Outlook control is hosted
 * in its own SWT shell.
 */
public class OutlookOLEMailImplementation implements EmailImplementation {
    
    private static final Logger logger = LoggerFactory.getLogger( OutlookOLEMailImplementation.class );

    @Override
    public final boolean isAvailable() {
        try {
            // Available only when os.name contains "win" and os.arch does not contain "64". For
            // example, "x86" passes and "amd64" does not. Any exception while reading the
            // properties counts as unavailable.
            return System.getProperty( "os.name" ).toLowerCase().contains( "win" ) && System.getProperty( "os.arch" ).contains( "64" ) == false;
        } catch( Exception e ) {
            return false;
        }
    }

    @Override
    public final void sendEmail( Application application, ResourceBundle resourceBundle, Attachment attachment ) {
        // The name and data arrays are parallel. Index 0 pairs the ".kross" name with the
        // thumbnail and index 1 pairs the ".pdf" name with the data. The MIME type string serves
        // as the file base name.
        String[] fileNames = { attachment.getMimeType() + ".kross", attachment.getMimeType() + ".pdf" };
        byte[][] fileData = { attachment.getThumbnail(), attachment.getData() };

        // No recipients are passed, so To, CC and BCC are set to "". The body is HTML, Outlook
        // only displays the item, and the body replaces whatever Outlook put there.
        sendViaOutlook( null, null, null, attachment.getName(), attachment.getDescription(), true, fileNames, fileData, false, false );
    }

    /**
     * Function to send email via OLE automation on an installed copy of Microsoft Outlook.
     * This method should only be called if it is already known that Outlook is available
     *
     * @param toList
     *            List of To addresses to send the email to
     * @param carbonCopyList
     *            List of CC addresses to send the email to
     * @param blindCarbonCopyList
     *            List of BCC addresses to send the email to
     * @param subject
     *            Subject line for the email
     * @param bodyText
     *            Body text for the email
     * @param bodyIsHTML
     *            true if the email body should be HTML
     * @param attachmentName
     *            List of filenames for files to attach to the email
     * @param attachmentData
     *            list of byte array of attachement data, one per attachment
     * @param outlookWillSendEmail
     *            true if Outlook will send the passed in email
     * @param willAppendToExistingSignature
     *            will append to existing signature
     */
    @SneakyThrows
    private void sendViaOutlook( String[] toList, String[] carbonCopyList, String[] blindCarbonCopyList, String subject, String bodyText, boolean bodyIsHTML, String[] attachmentName, byte[][] attachmentData,
            boolean outlookWillSendEmail, boolean willAppendToExistingSignature ) {
        // Variants are special objects that MUST be disposed
        Variant mailItemVariant = null;
        Variant allAttachments = null;

        // All attachment files are written before any OLE call. attachmentName must not be null,
        // and attachmentData needs at least as many entries as attachmentName.
        File tempDir = FileUtils.createTempDirectory();

        File[] attachmentFiles = new File[attachmentName.length];

        for( int i = 0; i < attachmentName.length; i++ ) {
            attachmentFiles[i] = FileUtils.writeBytes( tempDir, attachmentName[i], attachmentData[i] );
        }

        Display display = Display.getDefault();
        Shell shellAlwaysDiposedAtEndOfScope = null;
        OleAutomation outlookAutomation = null;
        OleAutomation mailItem = null;
        OleAutomation allAttachmentsOLE = null;

        try {
            shellAlwaysDiposedAtEndOfScope = new Shell( display );
            ShellIcons.applyIcons( shellAlwaysDiposedAtEndOfScope );
            shellAlwaysDiposedAtEndOfScope.setLayout( new FillLayout() );
            shellAlwaysDiposedAtEndOfScope.setText( "Send KROSS Mail" );

            // create the OleFrame
            OleFrame outlookframe = new OleFrame( shellAlwaysDiposedAtEndOfScope, SWT.NONE );

            // create the oleclientsite
            OleClientSite outlookOleClientSite = new OleClientSite( outlookframe, SWT.NONE, "Outlook.Application" );
            // create the automation
            outlookAutomation = new OleAutomation( outlookOleClientSite );

            int[] outlookIDs = outlookAutomation.getIDsOfNames( new String[] { "CreateItem" } );
            // The argument 0 asks CreateItem for a mail item. The returned Variant is the new
            // item, not the Outlook application.
            mailItemVariant = outlookAutomation.invoke( outlookIDs[0], new Variant[] { new Variant( 0 ) } );

            mailItem = mailItemVariant.getAutomation();
            int newMailItemID = mailItem.getIDsOfNames( new String[] { "To" } )[0];
            // Each property's dispatch ID is looked up by name before it is set. A null or empty
            // recipient array becomes "".
            mailItem.setProperty( newMailItemID, new Variant( joinRecipients( toList ) ) );
            int newMailItemCC = mailItem.getIDsOfNames( new String[] { "CC" } )[0];
            mailItem.setProperty( newMailItemCC, new Variant( joinRecipients( carbonCopyList ) ) );
            int newMailItemBCC = mailItem.getIDsOfNames( new String[] { "BCC" } )[0];
            mailItem.setProperty( newMailItemBCC, new Variant( joinRecipients( blindCarbonCopyList ) ) );
            int newMailItemSubject = mailItem.getIDsOfNames( new String[] { "Subject" } )[0];
            mailItem.setProperty( newMailItemSubject, new Variant( subject ) );

            // Add the attachments
            if( attachmentFiles != null && attachmentFiles.length != 0 ) {
                int newMailItemAttachments = mailItem.getIDsOfNames( new String[] { "Attachments" } )[0];
                allAttachments = mailItem.getProperty( newMailItemAttachments );

                // VT_EMPTY means the item exposed no Attachments collection, so no files are
                // added. The automation handle is taken before the Variant is disposed.
                if( allAttachments != null && allAttachments.getType() != OLE.VT_EMPTY ) {
                    allAttachmentsOLE = allAttachments.getAutomation();

                    allAttachments.dispose();

                    for( File file : attachmentFiles ) {
                        // Only existing regular files are attached, by canonical path. Missing
                        // files are skipped silently.
                        if( file != null && file.exists() && file.isFile() ) {
                            int newMailItemAttachmentsAdd = allAttachmentsOLE.getIDsOfNames( new String[] { "Add" } )[0];
                            allAttachmentsOLE.invoke(
                                    newMailItemAttachmentsAdd, new Variant[] { new Variant( file.getCanonicalPath() ) }
                                    );
                        }
                    }
                }
            }

            // Display the Mail
            mailItem.invoke( mailItem.getIDsOfNames( new String[] { "Display" } )[0] );

            // If we are going to append the current message the outlook signature, get the current signature first
            String messageNameToUse = "Body";
            int bodyFormatType = 1; // 1 is Plain Text, 2 is HTML

            if( bodyIsHTML ) {
                messageNameToUse = "HtmlBody";
                bodyFormatType = 2;
            }

            // BodyFormat is set before the body property that matches it is written.
            mailItem.setProperty( mailItem.getIDsOfNames( new String[] { "BodyFormat" } )[0], new Variant( bodyFormatType ) );

            int newMailItemBody = mailItem.getIDsOfNames( new String[] { messageNameToUse } )[0];

            // When appending, nothing is written if the current body is null or blank.
            if( willAppendToExistingSignature == true ) {
                String currentSignature = mailItem.getProperty( newMailItemBody ).getString();

                if( currentSignature != null && currentSignature.trim().length() != 0 ) {
                    // bodyText goes in front of the signature, e.g. "Hi" + "<sig>" gives
                    // "Hi<sig>".
                    mailItem.setProperty( newMailItemBody, new Variant( bodyText + currentSignature ) );
                }
            } else {
                mailItem.setProperty( newMailItemBody, new Variant( bodyText ) );
            }

            // Without Send, the item stays open in Outlook for the user to finish.
            if( outlookWillSendEmail == true ) {
                mailItem.invoke( mailItem.getIDsOfNames( new String[] { "Send" } )[0] );
            }

        } catch( Exception thrown ) {
            // Every failure, OLE errors included, is logged and reported as "email.outlook.error".
            logger.error( "Unexpected exception", thrown );
            throw new StatusException( new ResourceMessage( "email.outlook.error" ) );
        } finally {
            if( allAttachmentsOLE != null ) {
                allAttachmentsOLE.dispose();
            }
            if( mailItem != null ) {
                mailItem.dispose();
            }
            if( mailItemVariant != null ) {
                mailItemVariant.dispose();
            }
            if( outlookAutomation != null ) {
                outlookAutomation.dispose();
            }
            if( shellAlwaysDiposedAtEndOfScope != null && !shellAlwaysDiposedAtEndOfScope.isDisposed() ) {
                shellAlwaysDiposedAtEndOfScope.dispose();
            }
        }

    }

    /**
     * Trims entries, skips null and blank ones, and joins the rest with "; ". For example, {" a ",
     * null, "b"} gives "a; b". A null or empty array gives "".
     */
    private static String joinRecipients( String[] recipients ) {
        StringBuffer result = new StringBuffer();

        if( recipients != null ) {
            for( int i = 0; i < recipients.length; i++ ) {
                if( recipients[i] != null && recipients[i].trim().length() != 0 ) {
                    result.append( "; " );
                    result.append( recipients[i].trim() );
                }
            }

            if( result.length() != 0 ) {
                // Every entry was prefixed with "; ", so the first two characters are removed.
                result.delete( 0, 2 );
            }
        }

        return result.toString();
    }

}
