package com.garnelor.kross.core.model.persistable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnelor.kross.core.status.StatusException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ProjectDataTest {

	@Test
	void projectFieldsSurviveTheXmlRoundTrip() throws Exception {
		ProjectData data = new ProjectData();
		data.setProjectName("Line 4");
		data.setCustomer("Plant\nNorth");
		data.setPaNumber("");
		data.setPosNumber("12");

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element element = doc.createElement("projectData");
		data.toXml(element, doc);

		ProjectData read = ProjectData.fromXml(element);
		assertEquals("Line 4", read.getProjectName());
		assertEquals("Plant\nNorth", read.getCustomer());
		assertEquals("", read.getPaNumber());
		assertEquals("12", read.getPosNumber());
		assertNull(read.getReference());
		assertNull(read.getTagNumber());
	}

	@Test
	void anElementOfAnotherVersionIsRejected() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element element = doc.createElement("projectData");
		element.setAttribute("version", "2");
		assertThrows(StatusException.class, () -> ProjectData.fromXml(element));
	}
}
