package com.garnelor.kross.core.util;

import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.exceptions.WrappedExceptionStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File Helper.
 * 
 */
public class FileHelper {

    private static final Logger log = LoggerFactory.getLogger(FileHelper.class);

    /**
     * Returns a cleaned file name string. Removes all ".."-elements, new-line
     * characters, and all other special file-delimiter characters.
     */
    public static String cleanedFileName(final String rawName) {
        // regex matches all characters which are not (a-zA-Z0-9_)
        return rawName.replaceAll("[^\\w]", "");
    }

    /**
     * Drops everything up to the last "\", ":" or "/" and everything from the first dot after it:
     * "C:\dir/report.v2.pdf" gives "report", "a.b/c.d" gives "c".
     */
    public static String fileNameWithoutPathAndSuffix(final String rawName) {
        // regex matches everything up to the last "\\" or ":" or "/" and
        // everything from the first "."
        return rawName.replaceAll("(.*[\\\\:/])|(\\..*)", "");
    }

    /**
     * Turns a unique temp file name into a directory of the same name; an IOException becomes a
     * StatusException with key "file.create.error".
     */
    public static File createTempDir() throws StatusException {
        try {
            // find random file name
            File tmp = File.createTempFile("Sizing", Long.toString(System.currentTimeMillis()));

            // delete the file, and create a directory with the same name
            if (!(tmp.delete() & tmp.mkdir())) {
                // The & above does not short-circuit, so mkdir runs even when delete failed.
                throw new IOException("Could not create temp directory");
            }

            // delete directory on exit
            tmp.deleteOnExit();

            // The directory is removed at exit only if it is empty; files registered later are
            // deleted first, because deleteOnExit runs in reverse order.
            return tmp;
        } catch (IOException ioe) {
            log.error("Unexpected exception", ioe);

            throw new StatusException(new WrappedExceptionStatus(ioe, "file.create.error"));
        }
    }

    /**
     * Returns null for a null or blank name, or for null or empty data. A null dir resolves name
     * against the current directory; name is used unchecked and an existing file is overwritten.
     */
    public static File createTempFile(final File dir, final String name, final byte[] data) throws StatusException {
        if (name == null || name.trim().length() == 0 || data == null || data.length == 0) {
            return null;
        }

        File file = null;
        FileOutputStream fos = null;

        try {
            file = new File(dir, name);

            // delete file on exit
            file.deleteOnExit();

            // create stream
            fos = new FileOutputStream(file);

            // write data to stream
            fos.write(data);

            return file;
        } catch (IOException ioe) {
            log.error("Unexpected exception", ioe);

            throw new StatusException(new WrappedExceptionStatus(ioe, "file.create.error"));
        } finally {
            // close streams
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    log.error("Error closing streams", e);
                }
            }
        }
    }

    public static File createTempFile(final File dir, final String name, final URL classPathResource) throws StatusException {
        if (name == null || name.trim().length() == 0 || classPathResource == null) {
            return null;
        }

        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
            File file = new File(dir, name);

            // delete file on exit
            file.deleteOnExit();

            // create input stream
            InputStream cin = classPathResource.openStream();
            in = new BufferedInputStream(cin);

            // create output stream
            out = new BufferedOutputStream(new FileOutputStream(file));

            // write data to file
            byte[] buf = new byte[2048];
            int cnt;
            while ((cnt = in.read(buf)) != -1) {
                out.write(buf, 0, cnt);
            }

            return file;
        } catch (IOException ioe) {

            log.error("Unexpected exception", ioe);

            throw new StatusException(new WrappedExceptionStatus(ioe, "file.create.error"));

        } finally {
            // close streams
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    log.error("Error closing streams", e);
                }
            }

            // Closing out flushes its buffer; a failure here is only logged, and the file is still
            // returned.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    log.error("Error closing streams", e);
                }
            }
        }

    }

}
