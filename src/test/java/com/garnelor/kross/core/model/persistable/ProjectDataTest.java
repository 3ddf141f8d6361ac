/*
 * Checks that ProjectData.fromXml refuses a projectData element with version 2 by throwing a
 * StatusException.
 */
package com.garnelor.kross.core.model.persistable;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnelor.kross.core.status.StatusException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ProjectDataTest {

	@Test
	void anElementOfAnotherVersionIsRejected() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element element = doc.createElement("projectData");
		// Only the version is set. The element has no children and is not attached to the
		// document.
		element.setAttribute("version", "2");
		assertThrows(StatusException.class, () -> ProjectData.fromXml(element));
	}
}
