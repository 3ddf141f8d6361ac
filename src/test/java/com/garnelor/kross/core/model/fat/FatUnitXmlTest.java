/*
 * Tests reading and writing FatUnit XML: the version check, the error that names a missing unit
 * element, and a round trip of a unit without a base type. The round trip runs through both the
 * fat model class and the wrapper class of the same name. Every test builds a lone fatUnit element
 * in a new DOM document as the node to read from or write to.
 */
package com.garnelor.kross.core.model.fat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.exceptions.XmlInvalidElementStatus;
import com.garnelor.kross.core.exceptions.XmlWrongVersionStatus;
import com.garnelor.kross.core.model.lean.LinearUnit;
import com.garnelor.kross.core.types.UnitType;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class FatUnitXmlTest {

	/**
	 * A null version leaves the attribute off, which is how the missing-version case is produced.
	 */
	private static Element node(String version) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element xmlNode = doc.createElement("fatUnit");
		if (version != null) xmlNode.setAttribute("version", version);
		doc.appendChild(xmlNode);
		return xmlNode;
	}

	@Test
	void otherOrMissingVersionIsRefusedWithTheVersionFound() throws Exception {
		// Version 2 is refused. The status reports 1 as expected and 2 as found.
		StatusException e = assertThrows(StatusException.class, () -> FatUnit.fromXml(node("2")));
		XmlWrongVersionStatus status = e.getSingleStatus(XmlWrongVersionStatus.class);
		assertNotNull(status);
		assertEquals(1L, status.getExpectedVersion());
		assertEquals(2L, status.getFoundVersion());

		e = assertThrows(StatusException.class, () -> FatUnit.fromXml(node(null)));
		// A missing version attribute is reported as found version 0.
		assertEquals(0L, e.getSingleStatus(XmlWrongVersionStatus.class).getFoundVersion());
	}

	@Test
	void missingUnitElementNamesTheElement() throws Exception {
		// Version 1 passes the version check, so the empty element fails next, on its missing unit
		// child.
		StatusException e = assertThrows(StatusException.class, () -> FatUnit.fromXml(node("1")));
		XmlInvalidElementStatus status = e.getSingleStatus(XmlInvalidElementStatus.class);
		assertNotNull(status);
		assertEquals("unit", status.getElementName());
	}

	@Test
	void aUnitWithoutBaseTypeIsWrittenAndReadBack() throws Exception {
		LinearUnit mps = new LinearUnit();
		mps.setType(UnitType.VELOCITY_M_S);
		mps.setFactor(1.0);

		FatUnit fat = new FatUnit(mps);
		fat.setName("m/s");
		// Writing into a versionless element must produce something fromXml accepts, so toXml has
		// to supply the version itself.
		Element xmlNode = node(null);
		fat.toXml(xmlNode, xmlNode.getOwnerDocument());
		FatUnit read = FatUnit.fromXml(xmlNode);
		assertEquals("m/s", read.getName());
		// No base type was set, so the read unit must have none, with nothing filled in by
		// default.
		assertNull(read.getBaseType());

		// The wrapper FatUnit has its own XML methods and goes through the same round trip,
		// checked by name.
		com.garnelor.kross.core.model.wrapper.FatUnit wrapper = new com.garnelor.kross.core.model.wrapper.FatUnit(mps);
		wrapper.setName("m/s");
		xmlNode = node(null);
		wrapper.toXml(xmlNode, xmlNode.getOwnerDocument());
		assertEquals("m/s", com.garnelor.kross.core.model.wrapper.FatUnit.fromXml(xmlNode).getName());
	}
}
