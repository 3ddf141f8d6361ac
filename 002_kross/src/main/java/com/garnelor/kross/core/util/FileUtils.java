/*
 * Reduces strings to word characters or to a bare file name, creates a temporary directory, and
 * writes a byte array or a URL's content into a named file. Each directory and file it creates is
 * registered for deletion when the JVM exits. I/O failures are logged and rethrown as a
 * StatusException with the file.create.error key.
 */
package com.garnelor.kross.core.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
  
  private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);
  
  // [***********************************************************************]
  
  public static String stripNonWord(String string) {
    // Removes every character other than a letter, digit or underscore: "a-b c.txt" becomes
    // "abctxt".
    return string.replaceAll("[^\\w]", "");
  }
  
  public static String baseName(String fileName) {
    // Strips everything up to the last slash, backslash or colon, then everything from the first
    // remaining dot: "C:\docs\report.v2.pdf" gives "report".
    return fileName.replaceAll("(.*[\\\\:/])|(\\..*)","");
  }
  
  // [***********************************************************************]
  
  public static File createTempDirectory() {
    try {
      File temp = File.createTempFile("KROSS", Long.toString(System.currentTimeMillis()));
      // The temp file reserves a unique name and is replaced by a directory at that path; the
      // non-short-circuit & still tries mkdir when delete fails.
      if (! (temp.delete() & temp.mkdir())) throw new IOException("Could not create temp directory");
      // deleteOnExit removes a directory only if it is empty, and files registered later are
      // deleted first because deletion runs in reverse order of registration.
      temp.deleteOnExit();
      
      return temp;
    }
    catch (IOException x) {
      logger.error("Unexpected exception", x);
      throw new StatusException(new UnhandledExceptionStatus(x, "file.create.error"));
    }
  }
  
  public static File writeBytes(File dir, String fileName, byte[] bytes) {
    // A blank file name or empty data returns null without creating a file.
    if (fileName == null || fileName.trim().length() == 0) return null;
    if (bytes == null || bytes.length == 0) return null;
    
    FileOutputStream out = null;
    try {
      File file = new File(dir, fileName);
      file.deleteOnExit();
      
      out = new FileOutputStream(file);
      out.write(bytes);
      return file;
    }
    catch (IOException x) {
      logger.error("Unexpected exception", x);
      throw new StatusException(new UnhandledExceptionStatus(x, "file.create.error"));
    }
    finally {
      if (out != null) {
        try { out.close(); } catch (Exception ignore) { logger.error("Error closing streams", ignore); }
      }
    }
  }
  
  public static File downloadTo(File dir, String fileName, URL src) {
    if (fileName.trim().length() == 0) return null;
    if (src == null) return null;
    
    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    File file = null;
    try {
      file = new File(dir, fileName);
      file.deleteOnExit();
      
      in = new BufferedInputStream(src.openStream());
      out = new BufferedOutputStream(new FileOutputStream(file));
      byte[] buffer = new byte[2048];
      int len = -1;
      // Copies in 2048-byte chunks until read returns -1; the flush pushes the last buffered bytes
      // out before the file is returned.
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }
      out.flush();

      return file;
    }
    catch (IOException x) {
      logger.error("Unexpected exception", x);
      throw new StatusException(new UnhandledExceptionStatus(x, "file.create.error"));
    }
    finally {
      if (in != null) {
        try { in.close(); } catch (Exception ignore) { logger.error("Error closing streams", ignore); }
      }
      if (out != null) {
        try { out.close(); } catch (Exception ignore) { logger.error("Error closing streams", ignore); }
      }
    }
  }

}
