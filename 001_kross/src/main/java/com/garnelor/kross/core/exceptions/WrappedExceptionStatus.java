package com.garnelor.kross.core.exceptions;

/**
 * Status wrapping an exception.
 *
 */
public class WrappedExceptionStatus extends MessageStatus {

	private static final long serialVersionUID = 1L;

	/**
	 * The {@link Throwable} that has been wrapped.
	 */
	protected final Throwable throwable;

	/**
	 * Constructs the {@link WrappedExceptionStatus}.
	 * 
	 * @param throwable
	 *            The {@link Throwable} that has been wrapped.
	 * @param resourceKey
	 *            The key of the resource bundle message.
	 */
	public WrappedExceptionStatus(Throwable throwable, String resourceKey) {
		// Severity is always error. resourceKey selects the bundle text that is shown before the
		// exception details.
		super(resourceKey, Severity.error);
		// May be null, in which case formatting shows only the resource message.
		this.throwable = throwable;
	}

	/**
	 * The {@link Throwable} that has been wrapped.
	 * 
	 * @return The {@link Throwable} that has been wrapped.
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	@Override
	public String toString() {
		// Also lists resourceKey and messageParameters inherited from MessageStatus.
		StringBuilder builder = new StringBuilder(getClass().getSimpleName());
		builder.append(" [throwable=");
		builder.append(throwable);
		builder.append(", resourceKey=");
		builder.append(resourceKey);
		builder.append(", messageParameters=");
		builder.append(messageParameters);
		builder.append("]");
		return builder.toString();
	}

}
