/*
 * Backs a tooltip label shown over the results table. Leaving the label disposes the tooltip
 * shell, and pressing it selects the row stored on the label under "_TABLEITEM".
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

final class TooltipListener implements Listener {

	@Override
	public final void handleEvent(Event event) {
		Label label = (Label) event.widget;
		Shell shell = label.getShell();
		switch (event.type) {
		case SWT.MouseExit:
			shell.dispose();
			break;

		case SWT.MouseDown:
			Event selectionEvent = new Event();
			selectionEvent.item = (TableItem) label
					.getData("_TABLEITEM");
			owner.table.setSelection(new TableItem[] { (TableItem) selectionEvent.item });
			// Table.setSelection sends no selection event, so one is fired here by hand so that
			// the table's selection listeners react as they would to a real click.
			owner.table.notifyListeners(SWT.Selection, selectionEvent);
			shell.dispose();
			owner.table.setFocus();
			break;
		}
	}

	private SizingResultsComposite owner;

	TooltipListener(SizingResultsComposite owner) {
		this.owner = owner;
	}
}
