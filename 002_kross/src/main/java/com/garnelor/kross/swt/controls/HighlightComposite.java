package com.garnelor.kross.swt.controls;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Clickable tile that shows its focus and selection state as a coloured frame
 * ({@link StatePainter}). A click, Space or Enter selects it; with highlightOnFocus set
 * (multiple choice) the same input deselects a selected tile, without it (single choice) a
 * selected tile stays selected.
 * <p>
 * Every change of the state notifies the selection listeners, except the deselection of a
 * single-choice tile: its owner deselects the other tiles while handling the new selection.
 */
public class HighlightComposite extends Composite {
	boolean selected;
	boolean highlightOnFocus;
	/**
	 * Optional styles per state mask (2 = selected, 4 = focussed), overriding {@link HighlightState}.
	 */
	Map stateStyles;

	private final Listener inputListener = new Listener() {
		public void handleEvent(Event event) {
			if (event.type == SWT.MouseDown) {
				forceFocus();
			} else if (event.type == SWT.MouseUp && event.button == 1) {
				// as ToggleKeyListener: a selected single-choice tile stays as it is
				if (!selected || highlightOnFocus) {
					setSelected(!selected);
				}
			} else {
				redraw();
			}
		}
	};

	public HighlightComposite(Composite parent, int style, boolean highlightOnFocus) {
		super(parent, style);
		this.highlightOnFocus = highlightOnFocus;
		addPaintListener(new StatePainter(this));
		addKeyListener(new ToggleKeyListener(this));
		addTraverseListener(new TraverseFilter());
		addListener(SWT.FocusIn, inputListener);
		addListener(SWT.FocusOut, inputListener);
		addListener(SWT.MouseDown, inputListener);
		addListener(SWT.MouseUp, inputListener);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		if (this.selected == selected) {
			return;
		}
		this.selected = selected;
		redraw();
		if (selected || highlightOnFocus) {
			notifyListeners(SWT.Selection, new Event());
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, new TypedListener(listener));
	}

	/**
	 * Lets clicks on the children (image, texts) act on the tile; call it after the children are
	 * built.
	 */
	public void attachChildListeners() {
		for (Control child : getChildren()) {
			child.addListener(SWT.MouseDown, inputListener);
			child.addListener(SWT.MouseUp, inputListener);
		}
	}
}
