/*
 * Loads an XML document from a named file and announces it with a fileLoaded event carrying both
 * the file name and the parsed Document. The static readXmlDocument works in three stages: it
 * reads the whole file into memory, builds a parser with external entities and DTD loading off,
 * and parses the bytes, retrying once after re-encoding them as UTF-8. Each failure that stops
 * loading is logged and rethrown as a StatusException tagged load.error.parseXML.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.event.EventContext;
import com.garnelor.kross.event.EventType;
import com.garnelor.kross.event.MessageHandler;
import com.garnelor.kross.core.status.Severity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class LoadFileAction extends BaseAction {

  public LoadFileAction(final MessageHandler notificationDispatcher) {
    super("loadFileAction", notificationDispatcher);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final void execute(final Map parameters) {
    final ResourceBundle bundle = this.localization.getMessageBundle();

    String fileName = null;
    if (parameters.containsKey("fileName")) {
      fileName = (String) parameters.get("fileName");
    }

    if (fileName == null) {

      // Without a fileName entry the user gets an error message and no event is sent.
      dispatcher.onMessage(null, bundle.getString("load.error.noFileName"), Severity.error);

      return;
    }

    // readXmlDocument throws StatusException on any failure, so the event below is only sent for a
    // parsed document.
    final Document xmlDocument = readXmlDocument(fileName);

    final EventContext event = new EventContext(EventType.fileLoaded).putValue("fileName", fileName).putValue("xmlDocument", xmlDocument);

    eventSink.accept(event);
  }



  public static Document readXmlDocument(final String fileName) {
    
    final Logger logger = LoggerFactory.getLogger(LoadFileAction.class);
    
    final byte[] documentBytes;
    Document document;
    
    /**
     * read the file as rawbytes to be able to close the input stream
     */
    {
      ByteArrayOutputStream rawOut = null;
      InputStream rawIn = null;
      try {
        rawOut = new ByteArrayOutputStream();
        
        // Reads in 16 KiB chunks, so a 40 KiB file takes three reads of 16, 16 and 8 KiB before
        // read returns -1.
        final byte[] buffer = new byte[16 * 1024];
        
        rawIn = new FileInputStream(fileName);
        int n;
        
        while ((n = rawIn.read(buffer, 0, buffer.length)) != -1) {
          rawOut.write(buffer, 0, n);
        }
        rawOut.flush();
        
        documentBytes = rawOut.toByteArray();
        // toByteArray returns a copy, so clearing the buffer here leaves documentBytes untouched.
        rawOut.reset();
      } catch (final Exception e) {
        
        logger.error(new StringBuilder("could not read XML file '").append(fileName).append("'").toString(),
            e);
        
        throw new StatusException(new UnhandledExceptionStatus(e, "load.error.parseXML"));
        
      } finally {
        // The input stream is closed even when reading fails. A close error is ignored because by
        // then the bytes are captured or the read has already failed.
        if (rawIn != null) {
          try {
            rawIn.close();
          } catch (final Exception e) {
            // nothing to be done
          }
        }
      }
    }
    
    /**
     * create a document builder
     */
    
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    final DocumentBuilder        builder;
    
    try {
      
      // do not resolve external entities or DTDs from the loaded file
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // setFeature throws ParserConfigurationException for a feature the parser does not support,
      // which lands in the catch below.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      builder = factory.newDocumentBuilder();
      
    } catch (final ParserConfigurationException e) {
      
      logger.error("could not create XML parser", e); //$NON-NLS-1$

      throw new StatusException(new UnhandledExceptionStatus(e, "load.error.parseXML"));
    }

    /**
     * create a document from the raw bytes
     */
    try {
      
      document = builder.parse(new ByteArrayInputStream(documentBytes));
    } catch (final Exception e) {

      try {
        // The retry decodes the bytes with the platform default charset and re-encodes them as
        // UTF-8 before parsing again.
        final byte[] temp = new String(documentBytes).getBytes("UTF-8");
        document = builder.parse(new ByteArrayInputStream(temp));
      } catch (final Exception e1) {
        logger.error("could not parse XML", e1); //$NON-NLS-1$
        
        // The thrown status carries the first parse exception e, while the log records the second
        // one, e1.
        throw new StatusException(new UnhandledExceptionStatus(e, "load.error.parseXML"));
      }
    }
    
    return document;
  }
}
