/*
 * Serialises the model passed as fileData to XML, writes it as UTF-8 to the path in fileName, then
 * sends a fileSaved event. The action is enabled only when a context with a measuring device is
 * set. Missing inputs produce an error message, and write failures become a StatusException.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.core.model.persistable.PersistableFluidModel;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.event.EventContext;
import com.garnelor.kross.event.EventType;
import com.garnelor.kross.event.MessageHandler;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.ResourceBundle;

public class SaveFileAction extends BaseAction {

  public SaveFileAction(final MessageHandler notificationDispatcher) {
    super("saveFileAction", notificationDispatcher);
  }

  /**
   * Lets subclasses such as SaveAsFileAction reuse this behaviour under another action identifier.
   */
  public SaveFileAction(final String actionId, final MessageHandler notificationDispatcher ) {
    super(actionId, notificationDispatcher);
  }

  @Override
  public final boolean isEnabled() {
    if (context == null) {
      return false;
    }
    if (context.getMeasuringDevice() == null) {
      return false;
    }
    return true;
  }

  @Override
  public final void execute(final Map parameters) {

    final ResourceBundle bundle = this.localization.getMessageBundle();

    String fileName = null;
    if (parameters.containsKey("fileName")) {
      fileName = (String)parameters.get("fileName");
    }

    // The checks run in order: a missing file name is reported before the data is looked at, and
    // either failure stops the save.
    if (fileName == null) {

      dispatcher.onMessage(null, bundle.getString("save.error.noFileName"), Severity.error);

      return;
    }

    PersistableFluidModel data = null;
    if (parameters.containsKey("fileData")) {
      data = (PersistableFluidModel)parameters.get("fileData");
    }

    if (data == null) {
      dispatcher.onMessage(null, bundle.getString("save.error.noData"), Severity.error);

      return;
    }

    // UTF8 is Java's historical name for the UTF-8 charset.
    final String encoding = "UTF8";
    final String xmlData = data.toXmlString();

    /**
     * write bytes
     */


    OutputStream file = null;
    OutputStreamWriter out = null;
    try {

      // FileOutputStream creates or truncates the file, so an existing file is overwritten.
      file = new BufferedOutputStream(new FileOutputStream(fileName));

      out = new OutputStreamWriter(file, encoding);

      out.write(xmlData);
      out.flush();

    } catch (Exception e) {
      logger.error(new StringBuilder("failed to write to file '").append(fileName).append("'").toString(), e);

      // The file name is attached as a message parameter so that the status text can name the
      // file.
      throw new StatusException(new UnhandledExceptionStatus(e, "save.error.writing").addMessageParameter("fileName", fileName));

    } finally {

      if (out != null) {
        try {
          // The writer is closed first so that its buffered characters reach the byte stream. A
          // close failure is only logged.
          out.close();
        } catch (final IOException e) {
          logger.error(
              new StringBuilder("failed to properly close the output stream for file '").append(fileName).append("'").toString(), e);
        }
      }

      if (file != null) {
        try {
          file.close();
        } catch (final IOException e) {
          logger.error(
              new StringBuilder("failed to properly close the output stream for file '").append(fileName).append("'").toString(), e);
        }
      }
    }


    // This is reached only after a successful write, since any write error has already thrown.
    final EventContext event = new EventContext(EventType.fileSaved).putValue("fileName", fileName);
    eventSink.accept(event);

  }

}
