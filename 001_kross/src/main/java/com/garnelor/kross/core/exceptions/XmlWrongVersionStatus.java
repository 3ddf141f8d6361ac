package com.garnelor.kross.core.exceptions;

/**
 * Defines a version information stored in an XML structure which doesn't match.
 *
 */
public class XmlWrongVersionStatus extends Status {

    /**
     * the version UID for {@link Serializable}
     */
    private static final long serialVersionUID = 1L;

    /**
     * the expected version as information
     */
    protected final long expectedVersion;

    /**
     * the found version information
     */
    protected final long foundVersion;

    /**
     * the class that was created from the XML data
     */
    protected final Class<?> modelClass;

    /**
     * constructor which sets the {@link #severity} to {@link Severity#error}.
     *
     * @param expectedVersion    the expected version
     * @param foundVersion       the version found
     * @param modelClass         the model class
     */
    public XmlWrongVersionStatus(final long expectedVersion, final long foundVersion, final Class<?> modelClass) {
        super();
        // This is assigned after super(), so the error severity overrides any default from Status.
        severity = Severity.error;
        // Both versions are stored as given. This class never compares them; the caller decides
        // that they differ.
        this.expectedVersion = expectedVersion;
        this.foundVersion = foundVersion;
        this.modelClass = modelClass;
    }

    /**
     * Getter for {@link #expectedVersion}.
     *
     * @return {@link #expectedVersion}
     */
    public long getExpectedVersion() {
        return expectedVersion;
    }

    /**
     * Getter for {@link #foundVersion}.
     *
     * @return {@link #foundVersion}
     */
    public long getFoundVersion() {
        return foundVersion;
    }

    /**
     * Getter for {@link #modelClass}.
     *
     * @return {@link #modelClass}
     */
    public Class<?> getModelClass() {
        return modelClass;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("XmlWrongVersionStatus [expectedVersion=");
        builder.append(expectedVersion);
        builder.append(", foundVersion=");
        builder.append(foundVersion);
        builder.append(", modelClass=");
        // A null model class prints as null. Otherwise Class.toString gives "class " followed by
        // the fully qualified name.
        builder.append(modelClass);
        builder.append("]");
        return builder.toString();
    }

}
