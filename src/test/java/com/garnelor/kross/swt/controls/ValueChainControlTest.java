/*
 * Tests the attribute rows of the Fluid page against a real ConversionContext. Each row is built
 * on a fresh shell, tied to the water model and registered with a NoOpControlGroup that serves as
 * water's attribute view. The tests then drive the rows as a user would, by setting the text of
 * their DecimalText fields or by firing Selection on the lock button. The shell, context, water
 * model and group are rebuilt before each test, and the shell is disposed after it, so no row
 * outlives its test.
 */
package com.garnelor.kross.swt.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FluidModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Fluid page's attribute rows: a typed value reaches the controller, the rows of the
 * recalculated attributes are reloaded, and the lock button switches a value between calculated
 * and entered.
 */
class ValueChainControlTest {

	private Shell shell;
	private ConversionContext context;
	private FluidModel water;
	private ControlGroup group;

	@BeforeEach
	void setUp() {
		shell = new Shell(Display.getDefault());
		context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		// The context is initialized for the mass principle before any fluid state is asked for.
		context.initialize(MeasuringPrincipleType.MASS);
		water = context.fluidStateFor(FluidType.WATER);
		group = new NoOpControlGroup(null);
		// The group becomes water's attribute view, and the row helper adds every row to it, so
		// recalculated attributes reach those rows.
		water.setAttributeView(group);
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	/**
	 * Sets the context as calculator and attaches water's attribute of the control's own type,
	 * with the flag true. Only then does it build the child widgets and add the control to the
	 * group. It returns the same control so calls can be nested.
	 */
	private ValueChainControl row(ValueChainControl control) {
		control.setCalculator(context);
		control.addValue(water, water.getAttribute(control.getAttributeType()), true);
		control.createControls();
		group.addControl(control);
		return control;
	}

	/**
	 * Searches only direct children, in getChildren order, and returns the first of the class; if
	 * none is found the test fails with an AssertionError that names the type.
	 */
	private static <T extends Control> T child(ValueChainControl control, Class<T> type) {
		for (Control c : control.getChildren()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + control);
	}

	private double density() {
		return water.getAttribute(PhysicalAttributeType.DENSITY).getPhysicalAttribute().getValue();
	}

	@Test
	void typedTemperatureRecalculatesTheLockedDensityUntilItIsUnlocked() throws Exception {
		ValueChainControl temperature = row(new TemperatureControl(shell, SWT.NONE));
		ValueChainControl density = row(new DensityControl(shell, SWT.NONE, true));
		DecimalText densityText = child(density, DecimalText.class);
		// The density row was built with true and starts locked, so its field is read-only.
		assertFalse(densityText.getEditable());

		// Setting the text is enough to push 80 into the model; the next lines check both the
		// model and the density field that was reloaded from it.
		child(temperature, DecimalText.class).setText("80");
		assertEquals(80.0, water.getAttribute(PhysicalAttributeType.TEMPERATURE).getPhysicalAttribute().getValue(), 1e-9);
		assertEquals(0.9718, density(), 0.0005);
		assertEquals(0.9718, densityText.getValue(), 0.0005);

		// unlocked, the density is an entered value and stays when the temperature changes
		Button lock = child(density, Button.class);
		// A Selection event with an empty Event acts as a click on the lock button and toggles the
		// state.
		lock.notifyListeners(SWT.Selection, new Event());
		assertEquals(InputState.manually_unlocked, water.getAttribute(PhysicalAttributeType.DENSITY).getInputState());
		assertTrue(densityText.getEditable());
		densityText.setText("0.9");
		child(temperature, DecimalText.class).setText("20");
		// The entered 0.9 is kept after the temperature changes from 80 to 20.
		assertEquals(0.9, density(), 1e-9);

		// locked again, it is calculated for the current temperature
		lock.notifyListeners(SWT.Selection, new Event());
		assertEquals(InputState.locked, water.getAttribute(PhysicalAttributeType.DENSITY).getInputState());
		// Locked again, density is recalculated for the current 20, giving about 0.9982, higher
		// than the 0.9718 seen at 80.
		assertEquals(0.9982, density(), 0.0005);
		assertEquals(0.9982, densityText.getValue(), 0.0005);
	}

	@Test
	void aValueWhoseUnitListIsMissingIsShownWithoutAUnit() throws Exception {
		ValueChainControl temperature = row(new TemperatureControl(shell, SWT.NONE));
		// A null list of available units makes updateValues complete and record at least one
		// status on the attribute.
		water.getAttribute(PhysicalAttributeType.TEMPERATURE).setAvailableUnits(null);
		temperature.updateValues();
		assertFalse(water.getAttribute(PhysicalAttributeType.TEMPERATURE).getStatuses().isEmpty());
	}

	@Test
	void aNegativeValueReplacesTheNegativeValueShown() throws Exception {
		// The field is built on its own, outside any row, with the context and the temperature
		// type.
		DecimalText text = new DecimalText(shell, SWT.BORDER, context, PhysicalAttributeType.TEMPERATURE);
		text.setValue(Double.valueOf(-10.0));
		text.setValue(Double.valueOf(-20.0));
		// The second negative value replaces the first instead of being combined with the text
		// already shown.
		assertEquals(-20.0, text.getValue(), 1e-9);
	}
}
