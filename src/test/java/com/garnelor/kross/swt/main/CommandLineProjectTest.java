/*
 * Starts the whole program through RunningApplication with one project path as its only argument,
 * then reads the notification area once the window is open. The first test writes a real project:
 * a context initialized for vortex and a water state saved with a named ProjectData, serialized by
 * toXmlString. The second test starts twice, once with a path that does not exist and once with a
 * plain-text file, and checks the error row each gives.
 */
package com.garnelor.kross.swt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.persistable.PersistableFluidModel;
import com.garnelor.kross.core.model.persistable.ProjectData;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.swt.controls.NotificationComposite;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** {@code kross.jar FILE}: the project in FILE is opened; a missing or invalid FILE gives an error row. */
class CommandLineProjectTest {

	@TempDir
	Path dir;

	/**
	 * Writes one line per child of the notification area: the message of a NotificationComposite,
	 * or else the simple class name, so a success panel shows as LoadSuccessPanel.
	 */
	private static String rows(Application app) {
		StringBuilder rows = new StringBuilder();
		for (Control row : app.getNotificationArea().getChildren()) {
			rows.append(row instanceof NotificationComposite ? ((NotificationComposite) row).getMessage() : row.getClass().getSimpleName()).append('\n');
		}
		return rows.toString();
	}

	@Test
	void theProjectGivenOnTheCommandLineIsOpened() throws Throwable {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.VORTEX);
		ProjectData project = new ProjectData();
		project.setProjectName("Line 4");
		PersistableFluidModel saved = new PersistableFluidModel();
		// Only the context, the water state and the project are given to load; its six other
		// arguments are null.
		saved.load(context, context.fluidStateFor(FluidType.WATER), null, null, null, null, null, null, project);
		Path file = dir.resolve("line4.kross");
		Files.writeString(file, saved.toXmlString());

		new RunningApplication() {
			protected void check(Application app) {
				// Exactly one row is expected, the success panel, with no error rows beside it.
				assertEquals("LoadSuccessPanel\n", rows(app));
				assertEquals("Line 4", app.getProjectData().getProjectName());
				// The vortex principle is taken from the file, because the program itself starts
				// without one.
				assertEquals(MeasuringPrincipleType.VORTEX, app.getController().getMeasuringDevice().getMeasuringPrinciple());
			}
		}.start(dir, file.toString());
	}

	@Test
	void aMissingOrInvalidFileGivesAnErrorRow() throws Throwable {
		// Declared final so the anonymous class can build the expected message from it.
		final Path missing = dir.resolve("missing.kross");
		new RunningApplication() {
			protected void check(Application app) {
				assertEquals("The file " + missing + " given on the command line does not exist.\n", rows(app));
			}
		}.start(dir, missing.toString());

		Path invalid = dir.resolve("notes.kross");
		Files.writeString(invalid, "no project");
		new RunningApplication() {
			protected void check(Application app) {
				assertTrue(rows(app).startsWith("The file is not a valid project file."), rows(app));
				// An invalid file leaves the program with no measuring device.
				assertNull(app.getController().getMeasuringDevice());
			}
		}.start(dir, invalid.toString());
	}
}
