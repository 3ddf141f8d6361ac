/*
 * Opens the mix editor for the custom gaseous mix of a mass-principle context, finds each share
 * field by the label before it, and presses OK twice. The first OK, with shares of 80 and 120 (200
 * in all), must leave the dialog open and the mix empty. The second, with 80 and 20, must close it
 * with the shares taken.
 */
package com.garnelor.kross.swt.meter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.lean.FluidMix;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.swt.controls.DecimalText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The mix dialog: one share field per built-in gas; the mix changes only when every share can be
 * taken.
 */
class EditFluidMixDialogTest {

	/**
	 * JUnit builds a new instance per test by default, so each test gets its own shell, which
	 * tearDown disposes.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	/**
	 * Collects depth-first in widget order; a DecimalText is added without descending into it,
	 * since the instanceof test comes before the Composite branch.
	 */
	private static void collect(Composite composite, List<Control> found) {
		for (Control c : composite.getChildren()) {
			if (c instanceof Label || c instanceof DecimalText) {
				found.add(c);
			} else if (c instanceof Composite) {
				collect((Composite) c, found);
			}
		}
	}

	/**
	 * Relies on each share field coming right after its label in the collected list; stopping at
	 * size minus one keeps i + 1 in range.
	 */
	private static DecimalText share(List<Control> rows, String fluidName) {
		for (int i = 0; i < rows.size() - 1; i++) {
			if (rows.get(i) instanceof Label && fluidName.equals(((Label) rows.get(i)).getText())) {
				return (DecimalText) rows.get(i + 1);
			}
		}
		throw new AssertionError("no share field for " + fluidName);
	}

	@Test
	void sharesAreTakenOnlyWhenAllAreValid() {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.MASS);
		FluidMix mix = (FluidMix) context.fluidStateFor(FluidType.CUSTOM_MIX_GASEOUS).getFluid();

		EditFluidMixDialog dialog = new EditFluidMixDialog(shell, context, mix);
		// create builds the widgets without open, so the test never waits in the dialog's modal
		// loop.
		dialog.create();
		List<Control> rows = new ArrayList<>();
		collect(dialog.getShell(), rows);

		share(rows, "Air").setText("80");
		share(rows, "Carbon dioxide").setText("120");
		dialog.okPressed();
		assertFalse(dialog.getShell().isDisposed());
		// A total of zero shows that no share was taken, not even the valid 80 for Air.
		assertEquals(0.0, mix.getTotalShare(), 0.0);

		share(rows, "Carbon dioxide").setText("20");
		dialog.okPressed();
		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals(80.0, mix.getShare(FluidType.AIR), 0.0);
		assertEquals(100.0, mix.getTotalShare(), 0.0);
		// A gas left empty gets no share at all, so its share is null rather than zero.
		assertNull(mix.getShare(FluidType.METHANE));
	}
}
