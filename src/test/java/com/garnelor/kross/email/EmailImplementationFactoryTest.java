/*
 * Checks which e-mail implementations are offered on non-Windows systems, and how the mailto link
 * built from an attachment's name and description is encoded.
 */
package com.garnelor.kross.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.garnelor.kross.core.model.lean.Attachment;
import com.garnelor.kross.core.util.CoreUtils;

import org.junit.jupiter.api.Test;

/** Off Windows neither Outlook (OLE) nor MAPI is offered: the mail goes to the desktop's mail client, if any. */
class EmailImplementationFactoryTest {

	@Test
	void offWindowsOnlyTheDesktopMailClientIsUsed() {
		// The test is skipped, not failed, when the lowercased os.name contains "win".
		assumeFalse(System.getProperty("os.name").toLowerCase().contains("win"));
		assertFalse(new OutlookOLEMailImplementation().isAvailable());
		assertFalse(new MapiEmailImplementation().isAvailable());
		EmailImplementation implementation = EmailImplementationFactory.getAvailableImplementation();
		// Null is accepted because a system may have no desktop mail client at all.
		assertTrue(implementation == null || implementation instanceof DesktopEmailImplementation);
	}

	@Test
	void theMailtoLinkKeepsSpacesAsSpaces() {
		Attachment mail = new Attachment();
		mail.setName("KROSS sizing result");
		mail.setDescription("Please find attached: 1+1");
		// Percent-encoding turns each space into %20 rather than '+', and turns the literal '+'
		// and ':' of the body into %2B and %3A, so "1+1" reaches the mail client unchanged.
		assertEquals("mailto:?subject=KROSS%20sizing%20result&body=Please%20find%20attached%3A%201%2B1",
				CoreUtils.buildMailtoUri(mail).toString());
	}
}
