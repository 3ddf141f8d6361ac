/*
 * Builds the magnetic principle's conductivity and chemical-resistance tools the way the device
 * describes them, then drives them through their widgets. tool finds the service descriptor of the
 * given name among the device's attributes, constructs its type reflectively in the shell and
 * gives it the context. all collects widgets of one class depth-first, and values joins the texts
 * of the labels that show data. Typing into the first text field filters the data. The chemical
 * tool also needs its combo selections fired as events before its values change.
 */
package com.garnelor.kross.magnetic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ServiceDescriptor;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.swt.controls.SwtTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The magnetic principle's two look-up tools, made as the Fluid page makes them, searched in their
 * CSV data by typing a name.
 */
class MagneticToolsTest {

	/**
	 * Each test instance gets a new shell, disposed after each test; Display.getDefault creates
	 * the display on its first call.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	private Composite tool(String name) throws Exception {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.MAGNETIC);
		for (Object o : context.getMeasuringDevice().getAllAttributes()) {
			ServiceDescriptor descriptor = (ServiceDescriptor) o;
			if (descriptor.getName().equals(name)) {
				// Whichever constructor getConstructors lists first is called with the shell
				// alone, so it must accept a single parent argument.
				SwtTool tool = (SwtTool) descriptor.getType().getConstructors()[0].newInstance(shell);
				tool.setModel(context);
				return (Composite) tool.getSelf();
			}
		}
		throw new AssertionError("no tool " + name);
	}

	/** the controls of this class below composite, in widget order */
	private static <T extends Control> List<T> all(Composite composite, Class<T> type, List<T> found) {
		for (Control c : composite.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			} else if (c instanceof Composite) {
				all((Composite) c, type, found);
			}
		}
		return found;
	}

	/** texts of the labels that show values: those no resource key names */
	private static String values(Composite tool) {
		StringBuilder text = new StringBuilder();
		for (Label label : all(tool, Label.class, new ArrayList<Label>())) {
			// Labels carrying a resourceKey or an image are left out; the rest are joined with
			// single spaces and trimmed.
			if (label.getData("resourceKey") == null && label.getImage() == null) {
				text.append(label.getText()).append(' ');
			}
		}
		return text.toString().trim();
	}

	@Test
	void conductivityOfSeaWater() throws Exception {
		Composite tool = tool("toolButton.conductivityDatabase");
		// Setting the text of the first text field runs the tool's search, as typing would.
		all(tool, Text.class, new ArrayList<Text>()).get(0).setText("SEA");
		assertEquals("3.5 20.0 50000 measurable", values(tool));
	}

	@Test
	void resistanceToHydrochloricAcidOf37PercentAt60Degrees() throws Exception {
		Composite tool = tool("toolButton.chemicalResistanceDatabase");
		all(tool, Text.class, new ArrayList<Text>()).get(0).setText("hydrochloric");
		List<Combo> selectors = all(tool, Combo.class, new ArrayList<Combo>());
		// The first combo must offer exactly the two entries 10 and 37 for the match.
		assertEquals(Arrays.asList("10", "37"), Arrays.asList(selectors.get(0).getItems()));
		selectors.get(0).select(1);
		// In SWT, select alone fires no Selection event, so the listeners are notified by hand.
		selectors.get(0).notifyListeners(SWT.Selection, null);
		// electrodes 1.4571 to platinum, liners Al2O3 to ETFE, seals Viton to Kalrez
		assertEquals("- - + o + o + + o + + + + o +", values(tool));
		selectors.get(1).select(1);
		selectors.get(1).notifyListeners(SWT.Selection, null);
		assertEquals("60", selectors.get(1).getText());
		// Switching the second combo to its second item, 60, changes some of the symbols.
		assertEquals("- - + - + o + + - + o + + - +", values(tool));
	}
}
