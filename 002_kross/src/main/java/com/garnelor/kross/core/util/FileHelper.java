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
 * Use this class to handle temporary files.
 */
public class FileHelper
{

    private static final Logger log = LoggerFactory.getLogger(FileHelper.class);

    /**
     * Filters for things other than letters, digits or underscores and replaces all by an empty string.
     * 
     * @param rawFileName
     *            raw file name
     * @return raw input without any characters other than letters, digits or underscores
     */
    public static String cleanedFileName(String rawFileName)
    {
        // Without UNICODE_CHARACTER_CLASS, \w covers only ASCII letters, digits and underscore.
        // For example, "Äb-1.txt" becomes "b1txt". A null argument throws NullPointerException.
        return rawFileName.replaceAll("[^\\w]", "");
    }

    /**
     * Filters for the complete non-filename part of the input like path and file ending.
     * 
     * @param rawFileName
     *            raw file name
     * @return raw input without path and file ending
     */
    public static String fileNameWithoutPathAndSuffix(String rawFileName)
    {
        // The first alternative greedily removes everything up to the last slash, backslash or
        // colon. The second removes everything from the first remaining dot. For example,
        // "C:\dir\my.file.txt" becomes "my".
        return rawFileName.replaceAll("(.*[\\\\:/])|(\\..*)", "");
    }

    /**
     * Creates a temporary directory and make sure it gets deleted on JVM exit.
     * 
     * @return The temporary directory.
     * @throws StatusException
     *             If the directory could not be created
     */
    public static File createTempDir()
            throws StatusException
    {
        try
        {
            // A unique empty file is reserved first and then replaced by a directory of the same
            // name. The timestamp becomes the name suffix.
            File tmp = File.createTempFile("KROSS", Long.toString(System.currentTimeMillis()));

            // The non-short-circuit & makes mkdir run even if delete fails. Either call returning
            // false raises the error.
            if (!((tmp.delete()) & (tmp.mkdir())))
            {
                throw new IOException("Could not create temp directory");
            }

            // clean up later; this does not happen if the JVM has to be killed hard
            tmp.deleteOnExit();

            // deleteOnExit removes a directory only if it is empty at exit. Files registered later
            // are deleted first, because the JVM deletes in reverse registration order.
            return tmp;
        }
        catch (IOException ioe)
        {
            log.error("Unexpected exception", ioe);
            throw new StatusException(new WrappedExceptionStatus(ioe, "file.create.error"));
        }
    }

    /**
     * Extracts file from byte array into temp directory calls file#deleteOnExit, so the file gets deleted on JVM exit.
     * 
     * @param tempDir
     *            temp directory
     * @param fileName
     *            name of the file to create
     * @param bytes
     *            content of the file
     */
    public static File createTempFile(File tempDir, String fileName, byte[] bytes)
            throws StatusException
    {
        // Returns null, without creating anything, for a null or blank name or for null or empty
        // content. Callers must handle null.
        if (fileName == null || fileName.trim().length() == 0 || bytes == null || bytes.length == 0)
        {
            return null;
        }

        FileOutputStream out = null;
        File file = null;

        try
        {
            file = new File(tempDir, fileName);

            // clean up later; this does not happen if the JVM has to be killed hard
            file.deleteOnExit();

            // copy file
            out = new FileOutputStream(file);
            // The file is registered for deletion before writing, so a partly written file is
            // still removed at exit.
            out.write(bytes);

            return file;
        }
        catch (IOException ioe)
        {
            log.error("Unexpected exception", ioe);
            throw new StatusException(new WrappedExceptionStatus(ioe, "file.create.error"));
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    // A close failure is only logged, and the file is still returned.
                    out.close();
                }
                catch (Exception e)
                {
                    log.error("Error closing streams", e);
                }
            }
        }
    }

    /**
     * Copies file from class path to temp directory and sets it to delete on exit, if any.
     * 
     * @param tempDir
     *            temp directory
     * @param fileName
     *            name of the file to create
     * @param classPathResource
     *            resource to copy
     */
    public static File createTempFile(File tempDir, String fileName, URL classPathResource)
            throws StatusException
    {
        // Returns null, without creating anything, for a null or blank name or a null resource.
        if (fileName == null || fileName.trim().length() == 0 || classPathResource == null)
        {
            return null;
        }

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File file = null;

        try
        {
            file = new File(tempDir, fileName);

            // clean up later; this does not happen if the JVM has to be killed hard
            file.deleteOnExit();

            // copy file
            InputStream cin = classPathResource.openStream();
            in = new BufferedInputStream(cin);
            // The file is registered for deletion before the copy starts, so a partial copy is
            // still removed at exit.
            out = new BufferedOutputStream(new FileOutputStream(file));
            // The resource is copied in 2048-byte chunks until read returns -1.
            byte[] buf = new byte[2048];
            int cnt;
            while ((cnt = in.read(buf)) != -1)
            {
                out.write(buf, 0, cnt);
            }

            return file;
        }
        catch (IOException ioe)
        {
            log.error("Unexpected exception", ioe);
            throw new StatusException(new WrappedExceptionStatus(ioe, "file.create.error"));
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    log.error("Error closing streams", e);
                }
            }
            if (out != null)
            {
                try
                {
                    // close() flushes the buffered output after the return value is set. A failure
                    // here is logged, not thrown.
                    out.close();
                }
                catch (Exception e)
                {
                    log.error("Error closing streams", e);
                }
            }
        }
    }
}
