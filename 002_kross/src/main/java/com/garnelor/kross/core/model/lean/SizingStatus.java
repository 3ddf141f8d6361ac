/*
 * Holds one status entry of a sizing (an id, a severity and a message) and converts it to and from
 * an XML element. toXml writes a version attribute plus one child element for each non-null field.
 * fromXml checks that version and reads each child back, so a field that was null when written
 * comes back null. equals goes through validate in quiet mode and compares only id and severity.
 * describe renders an indented, multi-line dump for debugging.
 */
package com.garnelor.kross.core.model.lean;

import java.io.Serializable;

import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.core.util.Checker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A status item of a sizing, consisting of an id, a severity and a message.
 * 
 * @see SizingResult
 */
public class SizingStatus implements Checker, Serializable {

	/**
	 * Per-instance logger handed to the CoreUtils write and read helpers in toXml and to validate
	 * from equals; equals passes verbose false, so nothing is logged there.
	 */
	private final Logger logger = LoggerFactory.getLogger(SizingStatus.class);

	/** the id of this status information */
	private String id;
	/** the severity of this status information */
	private MessageSeverity severity;
	/** the message of this status information */
	private String message;

	// ############################# GETTER SETTER ##########################################################

	public final String getId() {
		return this.id;
	}

	public final void setId(final String value) {
		this.id = value;
	}

	public final MessageSeverity getSeverity() {
		return this.severity;
	}

	public final void setSeverity(final MessageSeverity value) {
		this.severity = value;
	}

	public final String getMessage() {
		return this.message;
	}

	public final void setMessage(final String value) {
		this.message = value;
	}

	// ############################# XML I/O ##########################################################

	private static final long currentVersion = 1;

	/**
	 * encodes this instance to the given xml node
	 * 
	 * @param node the node to write this instance in
	 * @param document the overall document
	 */
	public void toXml(final Element node, final Document document) {
		// fromXml checks this attribute with CoreUtils.verifyLongAttribute against the same
		// currentVersion constant, so writer and reader must change together.
		node.setAttribute("version", Long.toString(currentVersion));

		if (this.id != null) {
			final Element id = document.createElement("id");
			node.appendChild(id);
			CoreUtils.writeXml(this.id, id, document, this.logger);
		}

		if (this.severity != null) {
			final Element severity = document.createElement("severity");
			node.appendChild(severity);
			// Severity is written as the enum's toString text rather than through
			// CoreUtils.writeXml; fromXml reads it with CoreUtils.readEnum under the same element
			// name, so both names must stay in step.
			severity.setTextContent(this.severity.toString());
		}

		if (this.message != null) {
			final Element message = document.createElement("message");
			node.appendChild(message);
			CoreUtils.writeXml(this.message, message, document, this.logger);
		}

	}

	/**
	 * creates and returns an instance from decoding the given xml node
	 * 
	 * @param node the xml node to read the instance from
	 * @return the new instance
	 */
	public static SizingStatus fromXml(final Element node) {

		final Logger logger = LoggerFactory.getLogger(SizingStatus.class);

		// The version check runs before any field is read or any instance is created.
		CoreUtils.verifyLongAttribute(SizingStatus.currentVersion, node, "version", SizingStatus.class);

		final SizingStatus submission = new SizingStatus();

		// id
		{
			// toXml leaves out a null field, so a missing id, severity or message child reads as
			// null.
			final Element id = CoreUtils.findChild(node, "id");
			if (id != null) {
				submission.id = CoreUtils.readXml(String.class, id, logger);
			}
		}

		// severity
		{
			// Unlike id and message, severity is not looked up with findChild first; readEnum
			// takes the parent node and the child name itself.
			submission.severity = CoreUtils.readEnum(node, "severity", MessageSeverity.class, false);
		}

		// message
		{
			final Element message = CoreUtils.findChild(node, "message");
			if (message != null) {
				submission.message = CoreUtils.readXml(String.class, message, logger);
			}
		}

		return submission;
	}

	// ############################# EQUALS & DESCRIBE ##########################################################

	@Override
	public boolean equals(final Object obj) {
		// The message is never compared, so two statuses with the same id and severity but
		// different messages are equal.
		return this.validate(obj, this.logger, false);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals; each severity constant has its own level.
		return java.util.Objects.hash(this.id, this.severity);
	}

	/**
	 * Checks run in order: identity, null, exact class, id, then severity. The first mismatch
	 * returns false and, when verbose, logs at debug level why it failed.
	 */
	@Override
	public final boolean validate(final Object obj, Logger logger, final boolean verbose) {

		// When verbose output is wanted but no logger is given, a logger for the runtime class is
		// created so the debug calls below have a target.
		if (verbose && (logger == null)) {
			logger = LoggerFactory.getLogger(this.getClass());
		}

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			if (verbose) {
				logger.debug(new StringBuilder("[").append(this.getClass()).append("] compared instance is null")
						.toString());
			}
			return false;
		}
		// The classes must match exactly, so an instance of a subclass never equals a plain
		// SizingStatus, and the reverse holds as well.
		if (!this.getClass().equals(obj.getClass())) {
			if (verbose) {
				logger.debug(new StringBuilder("[").append(this.getClass())
						.append("] compared instance is of wrong class [").append(obj.getClass()).append("]")
						.toString());
			}
			return false;
		}

		final SizingStatus other = (SizingStatus) obj;

		if (this.id == null) {
			if (other.id != null) {
				if (verbose) {
					logger.debug(new StringBuilder("[").append(this.getClass())
							.append("] field [id] is null but compared field is not null [").append(other.id)
							.append("]").toString());
				}
				return false;
			}
		} else if (other.id == null) {
			{
				if (verbose) {
					logger.debug(new StringBuilder("[").append(this.getClass())
							.append("] field [id] is not null [").append(this.id)
							.append("] but compared field is null").toString());
				}
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			{
				if (verbose) {
					logger.debug(new StringBuilder("[").append(this.getClass())
							.append("] field [id] values are not equal. this=[").append(this.id).append("], other=[")
							.append(other.id).append("]").toString());
				}
				return false;
			}
		}

		// Severities are compared by their level field rather than by constant identity; a null on
		// one side only counts as a mismatch.
		if (this.severity == null) {
			if (other.severity != null) {
				if (verbose) {
					logger.debug(new StringBuilder("[").append(this.getClass())
							.append("] field [severity] is null but compared field is not null [")
							.append(other.severity).append("]").toString());
				}
				return false;
			}
		} else if (other.severity == null) {
			{
				if (verbose) {
					logger.debug(new StringBuilder("[").append(this.getClass())
							.append("] field [severity] is not null [").append(this.severity)
							.append("] but compared field is null").toString());
				}
				return false;
			}
		} else if (this.severity.level != other.severity.level) {
			{
				if (verbose) {
					logger.debug(new StringBuilder("[").append(this.getClass())
							.append("] field [severity] values are not equal. this=[").append(this.severity.level)
							.append("], other=[").append(other.severity.level).append("]").toString());
				}
				return false;
			}
		}

		return true;
	}

	@Override
	public final String describe(final int depth) {
		// Depth sets the leading tabs. At depth 1 the class line gets one tab, field names two,
		// and field values three.
		final StringBuilder sb = new StringBuilder();
		String tab = "";
		for (int i = 0; i < depth; i++) {
			tab += "\t";
		}

		sb.append(tab);
		sb.append(this.getClass().getSimpleName());
		sb.append(" [@");
		// The header shows hashCode in hex, which is built from id and severity, so statuses that
		// differ only in message get the same tag.
		sb.append(Integer.toHexString(this.hashCode()));
		sb.append("]");
		tab += "\t";

		sb.append("\n");
		sb.append(tab);
		sb.append("id");
		if (this.id == null) {
			sb.append(" [null]");
		} else {

			// A non-null field prints its own hash in hex, then its value on the next line,
			// indented one tab deeper.
			sb.append(new StringBuilder(" [@").append(Integer.toHexString(this.id.hashCode())).append("]").toString());
			sb.append("\n");
			sb.append(tab);
			sb.append("\t");
			sb.append(this.id);
		}

		sb.append("\n");
		sb.append(tab);
		sb.append("severity");
		if (this.severity == null) {
			sb.append(" [null]");
		} else {

			sb.append(new StringBuilder(" [@").append(Integer.toHexString(this.severity.hashCode())).append("]")
					.toString());
			sb.append("\n");
			sb.append(tab);
			sb.append("\t");
			// The numeric level is printed, not the constant's name.
			sb.append(this.severity.level);
		}

		sb.append("\n");
		sb.append(tab);
		sb.append("message");
		if (this.message == null) {
			sb.append(" [null]");
		} else {

			sb.append(new StringBuilder(" [@").append(Integer.toHexString(this.message.hashCode())).append("]")
					.toString());
			sb.append("\n");
			sb.append(tab);
			sb.append("\t");
			sb.append(this.message);
		}

		return sb.toString();
	}

}
