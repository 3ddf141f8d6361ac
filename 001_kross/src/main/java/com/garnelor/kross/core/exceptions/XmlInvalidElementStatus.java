package com.garnelor.kross.core.exceptions;

import org.w3c.dom.Element;

/**
 * Represents an unknown or unexpected XML element that was found at an unexpected place.
 *
 */
public class XmlInvalidElementStatus extends Status {

    /**
     * the version UID for {@link Serializable}
     */
    private static final long serialVersionUID = 1L;

    /**
     * the name of the unknown/unexpected element
     */
    protected final String elementName;

    /**
     * the parent node which should contain the element
     */
    protected final Element parentElement;

    /**
     * constructor which sets the severity to "Error"
     *
     * @param elementName    the name of the unknown/unexpected element
     * @param parentElement  the parent node which should contain the element
     */
    public XmlInvalidElementStatus(final String elementName, final Element parentElement) {
        // Severity is set after the Status constructor has run, so this status is always an error,
        // whatever default Status assigns.
        super();
        severity = Severity.error;
        this.elementName = elementName;
        this.parentElement = parentElement;
    }

    /**
     * Getter for {@link #elementName}.
     *
     * @return {@link #elementName}
     */
    public String getElementName() {
        return elementName;
    }
    /**
     * Getter for {@link #parentElement}.
     *
     * @return {@link #parentElement}
     */
    public Element getParentElement() {
        return parentElement;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("XmlInvalidElementStatus [elementName=");
        builder.append(elementName);
        builder.append(", parentElement=");
        // This appends the DOM element's own toString, whose text depends on the DOM
        // implementation. A null parent prints as null.
        builder.append(parentElement);
        builder.append("]");
        return builder.toString();
    }

}
