package com.garnelor.kross.swt.meter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Handles a click or double-click on the sizing results table by finding the cell under the
 * pointer. A hit in the details column, or a double-click anywhere on a row, shows the current
 * sizing's result.
 */
final class TableClickListener implements Listener {

	@Override
	public final void handleEvent(Event event) {
		Rectangle clientArea = owner.table
				.getClientArea();
		Point point = new Point(event.x, event.y);
		// Rows are scanned from the first visible one. The scan stops at the first row with no
		// cell intersecting the client area, because later rows are off-screen.
		for (int i = owner.table.getTopIndex(); i < owner.table
				.getItemCount();) {
			boolean anyCellVisible = false;
			TableItem item = owner.table.getItem(i);
			int j = 0;
			do {
				if (j >= owner.table.getColumnCount())
					break;
				Rectangle cellBounds = item.getBounds(j);
				if (cellBounds.contains(point)) {
					if (j == owner.detailsColumnIndex
							|| event.type == SWT.MouseDoubleClick)
						owner.showResult(owner.host
								.getApplication().getSizing());
					return;
				}
				if (!anyCellVisible && cellBounds.intersects(clientArea))
					anyCellVisible = true;
				j++;
			} while (true);
			if (!anyCellVisible)
				return;
			i++;
		}

	}

	private SizingResultsComposite owner;

	TableClickListener(SizingResultsComposite owner) {
		this.owner = owner;
	}
}
