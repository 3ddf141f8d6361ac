/*
 * Holds one status entry (id, severity, message, resource) and converts it to and from DOM XML.
 * toXml writes a version attribute plus one child element for each non-null field, and fromXml
 * checks that version and then reads the same children back, so unset fields come back as null.
 * Equality and hashing use only id and severity, while the message and resource never affect
 * equality. describe prints id, severity and message, but not resource.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.util.Diagnosable;
import com.garnelor.kross.swt.xml.MailtoUris;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SizingStatus implements Diagnosable, Serializable {

	/**
	 * Instance logger used by toXml when writing text nodes and passed by equals to isEqualTo.
	 */
	private final Logger logger = LoggerFactory.getLogger(SizingStatus.class);

	private String id;

	public final String getId() {
		return this.id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	private Severity severity;

	public final Severity getSeverity() {
		return this.severity;
	}

	public final void setSeverity(Severity severity) {
		this.severity = severity;
	}

	private String message;

	public final String getMessage() {
		return this.message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}
	
	private String resource;
	
	public final String getResource() {
		return resource;
	}

	public final void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * The version attribute carries serialVersionUID so that fromXml can check it. Children appear
	 * in the order id, severity, message, resource. Id and message are written through
	 * MailtoUris.setTextNode, while severity and resource are set as plain text content.
	 */
	public void toXml(Element target, Document doc) {
		target.setAttribute("version", Long.toString(serialVersionUID));
		if (this.id != null) {
			Element idElement = doc.createElement("id");
			target.appendChild(idElement);
			MailtoUris.setTextNode(this.id, idElement, doc, this.logger);
		}
		if (this.severity != null) {
			Element severityElement = doc.createElement("severity");
			target.appendChild(severityElement);
			severityElement.setTextContent(this.severity.toString());
		}
		if (this.message != null) {
			Element messageElement = doc.createElement("message");
			target.appendChild(messageElement);
			MailtoUris.setTextNode(this.message, messageElement, doc, this.logger);
		}
		if (this.resource != null) {
			Element resourceElement = doc.createElement("resource");
			resourceElement.setTextContent(resource);
			target.appendChild(resourceElement);
		}
	}

	/**
	 * The version is checked before any child is read. The resource text is trimmed, and blank
	 * text leaves resource null. For example, "  disk  " reads as "disk", and "   " reads as null.
	 */
	public static SizingStatus fromXml(Element source) {
		final Logger logger = LoggerFactory.getLogger(SizingStatus.class);
		MailtoUris.checkVersion(serialVersionUID, source, "version", SizingResult.class);
		SizingStatus status = new SizingStatus();
		// toXml skips null fields, so a missing id, severity or message reads as null.
		Element element = MailtoUris.optionalChild(source, "id");
		if (element != null) {
			status.id = (String) MailtoUris.readValue(String.class, element, logger);
		}
		status.severity = (Severity) MailtoUris.readChild(source, "severity", Severity.class, false);
		element = MailtoUris.optionalChild(source, "message");
		if (element != null) {
			status.message = (String) MailtoUris.readValue(String.class, element, logger);
		}
		element = MailtoUris.optionalChild(source, "resource");
		if (element != null) {
			final String tc = element.getTextContent();
			if (tc != null) {
				final String trimmed = tc.trim();
				if (trimmed.length() != 0) {
					status.resource = trimmed;
				}
			}
		}
		return status;
	}

	/**
	 * Also written as the XML version attribute, so changing it affects the check in fromXml.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Delegates with debug logging off.
	 */
	@Override
	public boolean equals(Object obj) {
	
		return this.isEqualTo(obj, this.logger, false);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as isEqualTo; each severity constant has its own index.
		return java.util.Objects.hash(id, severity);
	}

	/**
	 * Requires the exact same class, so an instance of a subclass never equals a SizingStatus. The
	 * id is compared with equals and severity by its index field; message and resource are
	 * ignored. For example, two statuses with id "x" and the same severity but different messages
	 * are equal. When debugging is on with no logger, a logger is created first so the debug calls
	 * have one.
	 */
	@Override
	public final boolean isEqualTo(Object obj, Logger logger, boolean debugEnabled) {
		if (debugEnabled && logger == null)
			logger = LoggerFactory.getLogger(this.getClass());
	
		if (this == obj)
			return true;
		if (obj == null) {
			if (debugEnabled)
				logger.debug(new StringBuilder("[").append(this.getClass()).append("] compared instance is null").toString());
			return false;
		}
		if (!(this.getClass().equals(obj.getClass()))) {
			if (debugEnabled)
				logger.debug(new StringBuilder("[").append(this.getClass()).append("] compared instance is of wrong class [").append(obj.getClass()).append("]").toString());
			return false;
		}
		SizingStatus other = (SizingStatus) obj;
		if (id == null) {
			if (other.id != null) {
				if (debugEnabled)
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [id] is null but compared field is not null [").append(other.id).append("]").toString());
				return false;
			}
		} else {
			if (other.id == null) {
				if (debugEnabled)
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [id] is not null [").append(id).append("] but compared field is null").toString());
				return false;
			} else if (!id.equals(other.id)) {
				if (debugEnabled)
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [id] values are not equal. this=[").append(id).append("], other=[").append(other.id).append("]").toString());
				return false;
			}
		}
		if (severity == null) {
			if (other.severity != null) {
				if (debugEnabled)
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [severity] is null but compared field is not null [").append(other.severity).append("]").toString());
				return false;
			}
		} else {
			if (other.severity == null) {
				if (debugEnabled)
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [severity] is not null [").append(severity).append("] but compared field is null").toString());
				return false;
			} else if (severity.index != other.severity.index) {
				if (debugEnabled)
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [severity] values are not equal. this=[").append(severity.index).append("], other=[").append(other.severity.index).append("]").toString());
				return false;
			}
		}
	
		return true;
	}

	/**
	 * Prints the class name and hash code in hex, then id, severity index and message, each on an
	 * indented line under a label showing its own hash. Resource is left out.
	 */
	@Override
	public final String describe(int level) {
		StringBuilder b = new StringBuilder();
		String indent =  "";
		for (int i = 0; i < level; i++) {
			indent += "\t";
		}
		b.append(indent);
		b.append(this.getClass().getSimpleName());
		b.append(" [@");
		b.append(Integer.toHexString(this.hashCode()));
		b.append("]");
		indent += "\t";
		b.append("\n");
		b.append(indent);
		b.append("id");
		if (id == null) {
			b.append(" [null]");
		} else {
			b.append(" [@");
			b.append(Integer.toHexString(id.hashCode()));
			b.append("]");
			b.append("\n");
			b.append(indent);
			b.append("\t");
			b.append(id);
		}
		b.append("\n");
		b.append(indent);
		b.append("severity");
		if (severity == null) {
			b.append(" [null]");
		} else {
			b.append(" [@");
			b.append(Integer.toHexString(severity.hashCode()));
			b.append("]");
			b.append("\n");
			b.append(indent);
			b.append("\t");
			b.append(severity.index);
		}
		b.append("\n");
		b.append(indent);
		b.append("message");
		if (message == null) {
			b.append(" [null]");
		} else {
			b.append(" [@");
			b.append(Integer.toHexString(message.hashCode()));
			b.append("]");
			b.append("\n");
			b.append(indent);
			b.append("\t");
			b.append(message);
		}
	
		return b.toString();
	}
}
