/*
 * An error-severity status for stored XML whose version number differs from the expected one,
 * along with the model class involved. StatusFormatter passes the two versions and the class's
 * simple name as MessageFormat arguments {0}, {1} and {2}.
 */
package com.garnelor.kross.core.status;

public final class XmlWrongVersionStatus extends Status {
    private long expectedVersion;

    private long foundVersion;

    /**
     * A raw Class reference; only its simple name is used when the message is formatted.
     */
    private Class modelClass;

    public XmlWrongVersionStatus(long expectedVersion, long foundVersion, Class modelClass) {
        this.severity = Severity.error;

        this.expectedVersion = expectedVersion;
        this.foundVersion = foundVersion;
        this.modelClass = modelClass;
    }

    public final long getExpectedVersion() {
        return expectedVersion;
    }

    public final long getFoundVersion() {
        return foundVersion;
    }

    public final Class getModelClass() {
        return modelClass;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("XmlWrongVersionStatus [expectedVersion=");
        builder.append(expectedVersion);
        builder.append(", foundVersion=");
        builder.append(foundVersion);
        builder.append(", modelClass=");
        builder.append(modelClass);
        builder.append("]");
        return builder.toString();
    }

}
