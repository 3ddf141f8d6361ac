package com.garnelor.kross.core.exceptions;

import java.util.ArrayList;
import java.util.List;

public class StatusException extends Exception {

	private static final long serialVersionUID = 1L;

	protected List<Status> stati;

	/**
	 * The null status is dropped by addStatus, so this starts with an empty list.
	 */
	public StatusException() {
		this((Status) null);
	}

	public StatusException(Status status) {
		stati = new ArrayList<Status>();
		addStatus(status);
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes on either side are shared.
	 */
	public StatusException(List<Status> stati) {
		this.stati = stati;
	}

	public void addStatus(Status status) {
		if (status != null) {
			stati.add(status);
		}
	}

	public List<Status> getStati() {
		return stati;
	}

	/**
	 * True if any status is at or above the given level; asking for warning matches both warning
	 * and error.
	 */
	public boolean hasSeverity(Status.Severity severity) {
		for (Status status : stati) {
			if (status.getSeverity().getLevel() >= severity.getLevel()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Utility method for getting the single status contained in this {@link StatusException} if there is only
	 * one and it is of the given class
	 * 
	 * @param type
	 *            The {@link Class} of the status.
	 * @return The single {@link Status} contained in this exception if there is one of the given type.
	 *         <code>null</code> otherwise.
	 */
	public <T> T getSingleStatus(Class<T> type) {
		if (stati.size() != 1) {
			return null;
		}
		Status status = stati.get(0);
		if (!type.isInstance(status)) {
			return null;
		}
		return (T) status;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("StatusException [stati=");
		builder.append(stati);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * The message is the same text as toString and lists every contained status.
	 */
	@Override
	public String getMessage() {
		return toString();
	}

}
