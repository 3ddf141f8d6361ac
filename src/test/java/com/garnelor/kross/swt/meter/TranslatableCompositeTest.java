/*
 * Checks that translateComposite walks a shell and its nested composites, setting the text of each
 * control that carries a resourceKey from a two-key bundle. It also checks that a key on a Text
 * control makes the call throw IllegalStateException.
 */
package com.garnelor.kross.swt.meter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TranslatableCompositeTest {

	private Shell shell;

	private static final ResourceBundle BUNDLE = new ListResourceBundle() {
		@Override
		protected Object[][] getContents() {
			// The title is stored in lower case so that the capitalize flag can be seen to work.
			return new Object[][] { { "page.title", "settings" }, { "page.close", "Close" } };
		}
	};

	@BeforeEach
	void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	@Test
	void nestedControlsGetTheirTextFromTheBundle() {
		Composite inner = new Composite(shell, SWT.NONE);
		Label title = new Label(inner, SWT.NONE);
		title.setData("resourceKey", "page.title");
		title.setData("capitalizeResource", Boolean.TRUE);
		title.setData("resourcePrefix", "> ");
		title.setData("resourceSuffix", ":");
		Button close = new Button(shell, SWT.PUSH);
		close.setData("resourceKey", "page.close");
		Label missing = new Label(shell, SWT.NONE);
		missing.setData("resourceKey", "page.unknown");

		// The title sits inside a nested composite, so this also checks that the walk descends
		// into children.
		assertTrue(TranslatableComposite.translateComposite(BUNDLE, shell));
		// The result is prefix, capitalized text, then suffix: "> " + "Settings" + ":".
		assertEquals("> Settings:", title.getText());
		assertEquals("Close", close.getText());
		// A key missing from the bundle gives the key itself in square brackets.
		assertEquals("[page.unknown]", missing.getText());
	}

	@Test
	void aKeyOnAControlWithoutTextIsRejected() {
		Text text = new Text(shell, SWT.NONE);
		text.setData("resourceKey", "page.title");
		// A Text control with a resourceKey makes the whole call throw.
		assertThrows(IllegalStateException.class, () -> TranslatableComposite.translateComposite(BUNDLE, shell));
	}
}
