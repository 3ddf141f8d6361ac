/*
 * Serializable set of project identifiers, all strings, that can be written into a DOM element and
 * read back from one. toXml stamps a version attribute on the given element and appends one child
 * for each non-null field. fromXml checks that attribute through CoreUtils and rebuilds a new
 * instance from whichever children it finds. Both methods use the same element names in the same
 * order, with paNumber before vkNumber.
 */
package com.garnelor.kross.core.model.persistable;

import java.io.Serializable;

import com.garnelor.kross.core.util.CoreUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProjectData implements Serializable {
	private String projectName;

	private String customer;

	private String reference;

	private String customerReference;

	private String tagNumber;

	private String vkNumber;

	private String paNumber;

	private String posNumber;

	public final String getProjectName() {
		return projectName;
	}

	public final void setProjectName(final String projectName) {
		this.projectName = projectName;
	}

	public final String getCustomer() {
		return customer;
	}

	public final void setCustomer(final String customer) {
		this.customer = customer;
	}

	public final String getReference() {
		return reference;
	}

	public final void setReference(final String reference) {
		this.reference = reference;
	}

	public final String getCustomerReference() {
		return customerReference;
	}

	public final void setCustomerReference(final String customerReference) {
		this.customerReference = customerReference;
	}

	public final String getTagNumber() {
		return tagNumber;
	}

	public final void setTagNumber(final String tagNumber) {
		this.tagNumber = tagNumber;
	}

	public final String getVkNumber() {
		return vkNumber;
	}

	public final void setVkNumber(final String vkNumber) {
		this.vkNumber = vkNumber;
	}

	public final String getPaNumber() {
		return paNumber;
	}

	public final void setPaNumber(final String paNumber) {
		this.paNumber = paNumber;
	}

	public final String getPosNumber() {
		return posNumber;
	}

	public final void setPosNumber(final String posNumber) {
		this.posNumber = posNumber;
	}

	/**
	 * The caller supplies the target element and the document that owns it, and child elements are
	 * created through doc so they can be appended to ele. A null field writes no element at all,
	 * while an empty string writes an empty element; for example, a customer of "" becomes an
	 * empty customer element.
	 */
	public void toXml(Element ele, Document doc) {
		// Version 1 is written here and must match the value fromXml expects.
		long version = 1L;
		ele.setAttribute("version", Long.toString(version));
		if (projectName != null) {
			Element el = doc.createElement("projectName");
			ele.appendChild(el);
			el.setTextContent(projectName);
		}
		if (customer != null) {
			Element el = doc.createElement("customer");
			ele.appendChild(el);
			el.setTextContent(customer);
		}
		if (reference != null) {
			Element el = doc.createElement("reference");
			ele.appendChild(el);
			el.setTextContent(reference);
		}
		if (customerReference != null) {
			Element el = doc.createElement("customerReference");
			ele.appendChild(el);
			el.setTextContent(customerReference);
		}
		if (tagNumber != null) {
			Element el = doc.createElement("tagNumber");
			ele.appendChild(el);
			el.setTextContent(tagNumber);
		}
		if (paNumber != null) {
			Element el = doc.createElement("paNumber");
			ele.appendChild(el);
			el.setTextContent(paNumber);
		}
		if (vkNumber != null) {
			Element el = doc.createElement("vkNumber");
			ele.appendChild(el);
			el.setTextContent(vkNumber);
		}
		if (posNumber != null) {
			Element el = doc.createElement("posNumber");
			ele.appendChild(el);
			el.setTextContent(posNumber);
		}
	}

	public static ProjectData fromXml(Element element) {

		// The expected version, passed to CoreUtils.verifyLongAttribute together with the element,
		// the attribute name and this class.
		long version = 1L;
		CoreUtils.verifyLongAttribute(version, element, "version", ProjectData.class);

		// Fields are assigned directly here rather than through the setters.
		ProjectData projectData = new ProjectData();

		Element el;
		el = CoreUtils.findChild(element, "projectName");
		// A missing child leaves the field null, matching toXml, which skips null fields. A child
		// that is present but empty gives an empty string, so null and "" stay distinct across a
		// round trip.
		projectData.projectName = (el == null) ? null : el.getTextContent();

		el = CoreUtils.findChild(element, "customer");
		projectData.customer = (el == null) ? null : el.getTextContent();

		el = CoreUtils.findChild(element, "reference");
		projectData.reference = (el == null) ? null : el.getTextContent();

		el = CoreUtils.findChild(element, "customerReference");
		projectData.customerReference = (el == null) ? null : el.getTextContent();

		el = CoreUtils.findChild(element, "tagNumber");
		projectData.tagNumber = (el == null) ? null : el.getTextContent();

		el = CoreUtils.findChild(element, "paNumber");
		projectData.paNumber = (el == null) ? null : el.getTextContent();

		el = CoreUtils.findChild(element, "vkNumber");
		projectData.vkNumber = (el == null) ? null : el.getTextContent();

		el = CoreUtils.findChild(element, "posNumber");
		projectData.posNumber = (el == null) ? null : el.getTextContent();

		return projectData;
	}

}
