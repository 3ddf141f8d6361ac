/*
 * An error-severity status for an XML element name found inside a DOM parent element.
 * StatusFormatter serializes the parent element so the message can show the surrounding XML.
 */
package com.garnelor.kross.core.status;

import org.w3c.dom.Element;

public final class XmlInvalidElementStatus extends Status {

    private String elementName;

    private Element parentElement;

    public XmlInvalidElementStatus(String elementName, Element parentElement) {
        this.severity = Severity.error;

        this.elementName = elementName;
        this.parentElement = parentElement;
    }

    public final String getElementName() {
        return elementName;
    }

    public final Element getParentElement() {
        return parentElement;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("XmlInvalidElementStatus [elementName=");
        builder.append(elementName);
        builder.append(", parentElement=");
        // Uses the DOM implementation's toString of the parent, which need not be the full
        // serialized XML.
        builder.append(parentElement);
        builder.append("]");
        return builder.toString();
    }

}
