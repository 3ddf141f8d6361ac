/*
 * Runs the program, clicks the Help tool item and reads the dialog it opens. Label and link texts
 * are gathered depth-first, one line each. The start must show the version from the configuration,
 * the two manual links and the change list; a later part must name the makers with a producer
 * link.
 */
package com.garnelor.kross.swt.meter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationKeys;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.main.RunningApplication;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Help button opens the About dialog: version, the two PDF links, the changes and the makers. */
class HelpDialogTest {

	@TempDir
	Path home;

	/**
	 * Link.getText returns the markup, so links appear with their anchor tags, as the expected
	 * strings show.
	 */
	private static void texts(Composite composite, StringBuilder out) {
		for (Control c : composite.getChildren()) {
			if (c instanceof Label) {
				out.append(((Label) c).getText()).append('\n');
			} else if (c instanceof Link) {
				out.append(((Link) c).getText()).append('\n');
			} else if (c instanceof Composite) {
				texts((Composite) c, out);
			}
		}
	}

	@Test
	void helpShowsVersionManualsChangesAndMakers() throws Throwable {
		new RunningApplication() {
			protected void check(Application app) {
				RunningApplication.click(app, "toolbar.help");
				// The dialog is taken as the first child shell of the main window.
				Shell dialog = app.getShell().getShells()[0];
				assertTrue(dialog.isVisible());
				assertEquals("About KROSS", dialog.getText());
				StringBuilder text = new StringBuilder();
				texts(dialog, text);
				// The version comes from the configuration, so the check holds for whichever
				// version is built.
				assertTrue(text.toString().startsWith("KROSS " + app.getController().getConfiguration().getString(ApplicationKeys.COMPLETE_VERSION) + "\nInstructions\n\n<a>Open the instructions (PDF)</a>\n"
						+ "Fluid data\n\n<a>Open the fluid data (PDF)</a>\nChanges since the last release:\n"
						+ "- Projects are saved and loaded as .kross files\n- A loaded project stays read-only until unlocked\n"), text.toString());
				assertTrue(text.toString().contains("Example Instruments GmbH</a>\nProduction:\n<a href=\"http://www.producer.example\">Producer website</a>"), text.toString());
			}
		}.start(home);
	}
}
