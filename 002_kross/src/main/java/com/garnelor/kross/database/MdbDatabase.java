package com.garnelor.kross.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MdbDatabase {

    protected static final Logger log = LoggerFactory.getLogger(MdbDatabase.class);

    private Connection connection;

    private static String localTmpDir;

    public MdbDatabase()
    {
        new HashMap<>();
    }

    /**
     * Opens a database connection.
     *
     * The database is first opened directly from the classpath. If that fails,
     * the copy on the classpath is extracted to the local filesystem, unless a
     * local copy that is up to date with it (checked with a MD5) already
     * exists, and the database is opened from the local file.
     */
    public final void openConnection() throws SQLException {
        // Only the first successful call opens a connection. Later calls do nothing while one is
        // held.
        if (connection == null) {
            try {
                String jdbcUrl = buildJdbcUrl();
                connection = DriverManager.getConnection(jdbcUrl, "", "");
            } catch (Exception e) {
                // Logged as an error even though the local-file fallback follows.
                log.error("could not open the database from the classpath", e);

                String resourcePath = resourcePath();
                // The file name carries the ".mv.db" suffix. The connection URL below names the
                // database without it.
                String localFilePath = localFilePath() + ".mv.db";

                // copy the database to a writable location
                if (!isLocalCopyUpToDate()) {
                    File localFile = new File(localFilePath);
                    log.debug("creating local database file '" + localFilePath + "' from resource '" + resourcePath + "'...");
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        is = MdbDatabase.class.getClassLoader().getResourceAsStream(resourcePath);
                        // An existing local file is overwritten.
                        os = new FileOutputStream(localFile);

                        byte[] bytes = new byte[1024];
                        int read;
                        int written = 0;
                        do {
                            // If copying fails partway, the error is logged and rethrown, so no
                            // connection attempt runs against a partial local file.
                            read = is.read(bytes);
                            written += read;
                            if(read > 0) {
                                os.write(bytes, 0, read);
                            }
                        } while (read > 0);
                        log.debug("written {} bytes", written);
                    } catch (Exception e2) {
                        log.error("unhandled exception while trying to copy resource '" + resourcePath + "' to local file '" + localFilePath + "'", e2);
                        throw sneakyThrow(e2);
                    } finally {
                        try {
                            // A stream left null by an earlier failure makes close throw. The
                            // empty catch ignores that, as well as any close error.
                            is.close();
                        } catch (Exception e2) {
                        }
                        try {
                            os.close();
                        } catch (Exception e2) {
                        }
                    }
                }
                // open a connection to the local copy
                String localFileUrl = "jdbc:h2:" + localFilePath() + ";ACCESS_MODE_DATA=r";
                try {
                    connection = DriverManager.getConnection(localFileUrl, "", "");
                } catch (SQLException e2) {
                    throw sneakyThrow(e2);
                }
            }
        }
    }

    /**
     * Returns a temporary file path for a local copy of the database.
     *
     * @return the local path for the database file
     */
    private static String localFilePath() {
        if (localTmpDir == null) {
            try {
                localTmpDir = Files.createTempDirectory("fluids_units").toString();
            } catch (IOException e) {
                throw new RuntimeException("could not create local database directory", e);
            }
        }
        String tmpdir = localTmpDir;
        // The name is fixed inside a directory private to this process.
        String filename = "fluids_units";
        return tmpdir + "/" + filename;
    }

    /**
     * Returns the resource path of the database in the resources folder of the jar. Only to be used to access the database as resource.
     *
     * @return resource path of the database
     */
    private static String resourcePath() {
        // "com/garnelor/kross/database/MdbDatabase" gives the folder "com/garnelor/kross/database/"
        // and the resource "com/garnelor/kross/database/mdb.mv.db". There is no leading slash, as
        // ClassLoader resource names require.
        String packagename = MdbDatabase.class.getCanonicalName().replace('.', '/');
        String folder = packagename.substring(0, packagename.lastIndexOf('/') + 1);
        String filename = "mdb.mv.db";
        return folder + filename;
    }

    /**
     * Checks whether the local copy of the database has the same MD5 digest as the database resource.
     *
     * @return <code>true</code> if the database is up to date; <code>false</code> otherwise
     */
    @SuppressWarnings("StatementWithEmptyBody")
    private boolean isLocalCopyUpToDate() {
        String localFilePath = localFilePath() + ".mv.db";
        File localFile = new File(localFilePath);
        if (!localFile.exists()) return false;

        log.debug("local database file '" + localFilePath + "' exists");

        byte[] localFileHashFingerprint = null;
        {
            InputStream is = null;
            byte[] hashBuffer = new byte[1024];
            int hashBytesRead;
            int numHashBytesRead = 0;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                is = new FileInputStream(localFile);
                is = new DigestInputStream(is, messageDigest);
                do {
                    // Bytes are read only to feed the digest through the DigestInputStream. The
                    // loop stops at end of stream, where read returns -1.
                    hashBytesRead = is.read(hashBuffer);
                    numHashBytesRead += hashBytesRead;
                } while (hashBytesRead > 0);
                localFileHashFingerprint = messageDigest.digest();
            } catch (Exception e2) {
                log.error("unhandled exception while trying to compute md5 of local file '" + localFilePath + "'", e2);
            } finally {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
            if (localFileHashFingerprint == null) {
                log.debug("local file [" + numHashBytesRead + "] digest: " + localFileHashFingerprint);
            } else {
                log.debug("local file [" + numHashBytesRead + "] digest: " + Arrays.toString(localFileHashFingerprint));
            }

        }

        byte[] resourceHashFingerprint = null;
        {
            InputStream is = null;
            String resourceName = resourcePath();
            byte[] hashBuffer = new byte[1024];
            int hashBytesRead;
            int numHashBytesRead = 0;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                is = MdbDatabase.class.getClassLoader().getResourceAsStream(resourceName);
                is = new DigestInputStream(is, messageDigest);
                do {
                    hashBytesRead = is.read(hashBuffer);
                    numHashBytesRead += hashBytesRead;
                } while (hashBytesRead > 0);
                resourceHashFingerprint = messageDigest.digest();
            } catch (Exception e2) {
                log.error("unhandled exception while trying to compute md5 of resource '" + resourceName + "'", e2);
            } finally {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
            if (resourceHashFingerprint == null) {
                log.debug("resource file [" + numHashBytesRead + "] digest: " + resourceHashFingerprint);
            } else {
                log.debug("resource file [" + numHashBytesRead + "] digest: " + Arrays.toString(resourceHashFingerprint));
            }
        }
        // Any failure computing either digest counts as out of date, so the resource is copied
        // again.
        if (resourceHashFingerprint == null ||
                localFileHashFingerprint == null ||
                resourceHashFingerprint.length != localFileHashFingerprint.length) {
            return false;
        } else if (!Arrays.equals(localFileHashFingerprint, resourceHashFingerprint)) {
            return false;
        }

        log.debug("local database file '" + localFilePath + "' is up to date");
        // the file is up to date
        return true;
    }
    /**
     * Build the JDBC connection URL to access the database.
     *
     * @return the URL for the database
     */
    private static String buildJdbcUrl() {
        StringBuilder jdbcUrl = new StringBuilder();
        jdbcUrl.append("jdbc:h2:");
        try {
            // get the url of this class inside the jar/exploded directory
            String resourcePath = MdbDatabase.class.getCanonicalName().replace('.', '/') + ".class";
            // Takes the first URL found for this class file. Inside a jar it looks like
            // "jar:file:/app/x.jar!/com/garnelor/kross/database/MdbDatabase.class". Stripping
            // "jar:file:" and adding "zip:" gives
            // "jdbc:h2:zip:/app/x.jar!/com/garnelor/kross/database/mdb". For an exploded directory
            // the "file:" URL is kept as it is.
            String url = MdbDatabase.class.getClassLoader().getResources(resourcePath).nextElement().toString();
            if (url.indexOf(".jar") > 0) {
                url = url.substring("jar:file:".length());
                jdbcUrl.append("zip:");
            }
            // Decoding runs after the prefix is stripped, so escapes such as "%20" in the path
            // become real characters before H2 sees the path.
            url = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");

            String folder = "mdb";
            // The text up to and including the last '/' is the class's package directory. "mdb"
            // names the database there, matching the "mdb.mv.db" resource.
            int basePathEnd = url.lastIndexOf('/');
            String basePath = url.substring(0, basePathEnd + 1);
            jdbcUrl.append(basePath).append(folder);
            // The database is opened for reading only, since a jar or the classpath copy cannot be
            // written.
            jdbcUrl.append(";ACCESS_MODE_DATA=r");

        } catch (IOException e) {
            log.error("could not create database URL", e);
            throw new RuntimeException("could not create database URL", e);
        }
        log.debug("using database URL '" + jdbcUrl.toString() + "'");
        return jdbcUrl.toString();
    }

    protected final PreparedStatement prepareStatement(String sql) {
        try {
            // openConnection must have been called first, or connection is still null.
            return connection.prepareStatement(sql);
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
    }

    protected final Statement createStatement() {
        try {
            return connection.createStatement();
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A null statement is accepted, and close failures are only logged as warnings.
     */
    protected static void close(Statement ps) {
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException e) {
            log.warn("Error closing PreparedStatement", e);
        }
    }

    protected static void close(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            log.warn("Error closing ResultSet", e);
        }
    }

    protected final String format(String pattern, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return formatArray(pattern, new Object[]{arg0, arg1, arg2, arg3, arg4, arg5});
    }

    protected final String format(String pattern, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        return formatArray(pattern, new Object[]{arg0, arg1, arg2, arg3, arg4});
    }

    protected final String format(String pattern, Object arg0, Object arg1, Object arg2) {
        return formatArray(pattern, new Object[]{arg0, arg1, arg2});
    }

    protected final String format(String pattern, Object arg0, Object arg1) {
        return formatArray(pattern, new Object[]{arg0, arg1});
    }

    protected final String format(String pattern, Object arg0) {
        return formatArray(pattern, new Object[]{arg0});
    }
    /**
     * Formats the given pattern with the supplied arguments. It is called by the other format variants, where the number of args in known.
     * Double arguments are passed as strings with a '.' as decimal separator.
     *
     * @param pattern the pattern
     * @param args the arguments
     * @return the formatted string
     */
    private static String formatArray(String pattern, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            // Passing a Double as a string keeps MessageFormat from formatting it by locale.
            // 1234.5 is inserted as "1234.5" and not as "1,234.5". The args array is always
            // freshly built by the format overloads, so replacing elements does not touch caller
            // data.
            if (args[i] instanceof Double) {
                args[i] = String.valueOf(((Double) args[i])).replace(',', '.');
            }
        }
        // MessageFormat treats single quotes in the pattern as escapes, so a literal quote must be
        // written as two. Non-Double numbers are still formatted with locale grouping, so an
        // Integer 1234 becomes "1,234" in an English locale.
        return MessageFormat.format(pattern, args);
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so a checked exception such as
        // SQLException is rethrown as it is without being declared. The method never returns
        // normally. Its RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)", so the compiler sees that control ends there.
        throw (T) thrown;
    }
}
