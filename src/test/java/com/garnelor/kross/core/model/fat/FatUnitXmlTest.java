package com.garnelor.kross.core.model.fat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.exceptions.XmlInvalidElementStatus;
import com.garnelor.kross.core.exceptions.XmlWrongVersionStatus;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class FatUnitXmlTest {

	private static Element node(String version) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element xmlNode = doc.createElement("fatUnit");
		if (version != null) xmlNode.setAttribute("version", version);
		doc.appendChild(xmlNode);
		return xmlNode;
	}

	@Test
	void otherOrMissingVersionIsRefusedWithTheVersionFound() throws Exception {
		StatusException e = assertThrows(StatusException.class, () -> FatUnit.fromXml(node("2")));
		XmlWrongVersionStatus status = e.getSingleStatus(XmlWrongVersionStatus.class);
		assertNotNull(status);
		assertEquals(1L, status.getExpectedVersion());
		assertEquals(2L, status.getFoundVersion());

		e = assertThrows(StatusException.class, () -> FatUnit.fromXml(node(null)));
		assertEquals(0L, e.getSingleStatus(XmlWrongVersionStatus.class).getFoundVersion());
	}

	@Test
	void missingUnitElementNamesTheElement() throws Exception {
		StatusException e = assertThrows(StatusException.class, () -> FatUnit.fromXml(node("1")));
		XmlInvalidElementStatus status = e.getSingleStatus(XmlInvalidElementStatus.class);
		assertNotNull(status);
		assertEquals("unit", status.getElementName());
	}
}
