/*
 * A resource-keyed message of error severity that also carries the Throwable behind it;
 * StatusFormatter puts the cause's message, class name and top stack frame after the resolved
 * text.
 */
package com.garnelor.kross.core.status;

/**
 * Status that indicates that something undeclared has gone wrong in the application.
 */
public final class UnhandledExceptionStatus extends ResourceMessage {

    private Throwable cause;

    public UnhandledExceptionStatus(Throwable cause, String resourceKey) {
        super(resourceKey, Severity.error);
        this.cause = cause;
    }

    public final Throwable getCause() {
        return cause;
    }

    @Override
    public final String toString() {
        // The class is final, so the runtime simple name is always "UnhandledExceptionStatus";
        // resourceKey and messageParameters are inherited fields.
        StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());
        builder.append(" [throwable=");
        builder.append(cause);
        builder.append(", resourceKey=");
        builder.append(resourceKey);
        builder.append(", messageParameters=");
        builder.append(messageParameters);
        builder.append("]");
        return builder.toString();
    }
}
