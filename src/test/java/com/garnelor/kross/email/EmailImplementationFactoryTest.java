package com.garnelor.kross.email;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import org.junit.jupiter.api.Test;

/** Off Windows neither Outlook (OLE) nor MAPI is offered: the mail goes to the desktop's mail client, if any. */
class EmailImplementationFactoryTest {

	@Test
	void offWindowsOnlyTheDesktopMailClientIsUsed() {
		assumeFalse(System.getProperty("os.name").toLowerCase().contains("win"));
		assertFalse(new OutlookOLEMailImplementation().isAvailable());
		assertFalse(new MapiEmailImplementation().isAvailable());
		EmailImplementation implementation = EmailImplementationFactory.getAvailableImplementation();
		assertTrue(implementation == null || implementation instanceof DesktopEmailImplementation);
	}
}
