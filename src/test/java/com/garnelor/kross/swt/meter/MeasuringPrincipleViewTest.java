/*
 * Drives the program's pages from the test thread. A MouseUp on the magnetic principle tile must
 * open the meter page listing its three meters. A Selection on the fluid combo must change the
 * fluid. One test without the program checks that HtmlText keeps the text around bold tags.
 */
package com.garnelor.kross.swt.meter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.swt.controls.HighlightComposite;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.main.RunningApplication;
import com.garnelor.kross.swt.widgets.HtmlText;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Principle page, then Devices page: a click on a principle's tile lists that principle's meters; on the
 * Fluid page a fluid picked from the list becomes the fluid.
 */
class MeasuringPrincipleViewTest {

	@TempDir
	Path home;

	/** the tiles below composite that carry this data key */
	private static void tiles(Composite composite, String key, List<HighlightComposite> found) {
		// A tile that carries the key is not searched further; other composites are searched
		// depth-first.
		for (Control c : composite.getChildren()) {
			if (c instanceof HighlightComposite && c.getData(key) != null) {
				found.add((HighlightComposite) c);
			} else if (c instanceof Composite) {
				tiles((Composite) c, key, found);
			}
		}
	}

	@Test
	void clickingMagneticListsItsMeters() throws Throwable {
		new RunningApplication() {
			protected void check(Application app) {
				RunningApplication.click(app, "toolbar.measuring_principle");
				List<HighlightComposite> principles = new ArrayList<>();
				tiles(app.getCurrentPage(), "measuringPrincipleType", principles);
				// The principle page shows four tiles that carry a principle.
				assertEquals(4, principles.size());
				for (HighlightComposite tile : principles) {
					if (tile.getData("measuringPrincipleType") == MeasuringPrincipleType.MAGNETIC) {
						Event click = new Event();
						// The event names button 1, the primary button, as a left click does.
						click.button = 1;
						tile.notifyListeners(SWT.MouseUp, click);
					}
				}

				// The page switched to the meter list.
				assertInstanceOf(MeterPage.class, app.getCurrentPage());
				List<HighlightComposite> meters = new ArrayList<>();
				tiles(app.getCurrentPage(), "meterId", meters);
				List<String> names = new ArrayList<>();
				for (HighlightComposite tile : meters) {
					// A meter's name is the trimmed text of the tile's first child, a StyledText.
					names.add(((StyledText) tile.getChildren()[0]).getText().trim());
				}
				// Exactly these three meters, in this order, are expected for the magnetic
				// principle.
				assertEquals(List.of("OF 2000", "WF 3000", "OF 7300"), names);
			}
		}.start(home);
	}

	@Test
	void aBoldWordInAHeadingOrAStrayEndTagKeepsTheText() {
		assertEquals("Mass flow ", new HtmlText("<h1>Mass <b>flow</b></h1>").toString());
		// A stray end tag is dropped; the words before and after it stay, each followed by a
		// space.
		assertEquals("a b ", new HtmlText("a</b> <b>b</b>").toString());
	}

	/** the first combo below composite that offers this item */
	private static Combo comboWith(Composite composite, String item) {
		// Searches depth-first and returns the first match; null when no combo offers the item.
		for (Control c : composite.getChildren()) {
			if (c instanceof Combo && ((Combo) c).indexOf(item) >= 0) {
				return (Combo) c;
			} else if (c instanceof Composite) {
				Combo found = comboWith((Composite) c, item);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void choosingAnotherFluidOnTheFluidPageChangesTheFluid() throws Throwable {
		new RunningApplication() {
			protected void check(Application app) {
				app.selectMeasuringPrinciple(MeasuringPrincipleType.MAGNETIC);
				RunningApplication.click(app, "toolbar.fluid");
				assertInstanceOf(FluidPage.class, app.getCurrentPage());
				FluidType before = app.getFluidState().getFluid().getFluidType();
				// The fluid combo is found by the localized name of the current fluid, looked up
				// under fluidType. plus its type.
				Combo fluids = comboWith(app.getCurrentPage(),
						app.getController().getConfiguration().getMessageBundle().getString("fluidType." + before));
				// as a user picks the other entry of the fluid list
				fluids.select(fluids.getSelectionIndex() == 0 ? 1 : 0);
				// Calling select does not send Selection in SWT, so the event is fired by hand.
				fluids.notifyListeners(SWT.Selection, new Event());
				assertNotEquals(before, app.getFluidState().getFluid().getFluidType());
			}
		}.start(home);
	}
}
