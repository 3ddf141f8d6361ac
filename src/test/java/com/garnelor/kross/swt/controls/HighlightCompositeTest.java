/*
 * Checks how HighlightComposite tiles change selection through key presses, child clicks and
 * setSelected, and how they report it to selection listeners. tile registers a listener that
 * records isSelected into notified at each notification, so the list shows the order and state of
 * every report. multipleChoice true stands for a meter tile, false for a principle tile.
 */
package com.garnelor.kross.swt.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HighlightCompositeTest {

	private Shell shell;
	/**
	 * Fresh for each test, since JUnit 5 creates a new instance for each test method.
	 */
	private final List<Boolean> notified = new ArrayList<>();

	@BeforeEach
	void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	private HighlightComposite tile(boolean multipleChoice) {
		HighlightComposite tile = new HighlightComposite(shell, SWT.NONE, multipleChoice);
		tile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				notified.add(((HighlightComposite) e.widget).isSelected());
			}
		});
		return tile;
	}

	/**
	 * Sends a synthetic KeyDown with only its character set.
	 */
	private static void press(HighlightComposite tile, char character) {
		Event event = new Event();
		event.character = character;
		tile.notifyListeners(SWT.KeyDown, event);
	}

	@Test
	void meterTilesToggleAndReportEveryChange() {
		HighlightComposite meter = tile(true);
		meter.setSelected(true);
		press(meter, ' ');
		meter.setSelected(false);
		assertFalse(meter.isSelected());
		// Two reports, true then false: each state the tile passed through is reported, in order.
		assertEquals(List.of(true, false), notified);
	}

	@Test
	void aClickOnAChildTogglesTheTile() {
		HighlightComposite meter = tile(true);
		Label image = new Label(meter, SWT.NONE);
		// attachChildListeners is called after the label exists, so the click on the label counts.
		meter.attachChildListeners();
		Event click = new Event();
		// Button 1 is the primary mouse button; the MouseUp goes to the child, not to the tile.
		click.button = 1;
		image.notifyListeners(SWT.MouseUp, click);
		assertTrue(meter.isSelected());
		assertEquals(List.of(true), notified);
	}

	@Test
	void aSelectedPrincipleTileStaysSelectedAndIsDeselectedSilently() {
		HighlightComposite principle = tile(false);
		press(principle, ' ');
		// A second press, Enter, does not deselect a single-choice tile, and the later
		// setSelected(false) adds no report.
		press(principle, '\r');
		assertTrue(principle.isSelected());
		principle.setSelected(false);
		assertEquals(List.of(true), notified);
	}
}
