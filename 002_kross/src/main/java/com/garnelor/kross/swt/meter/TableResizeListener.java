/*
 * Fits the results table to its group when the group is resized. The selection and details columns
 * keep their widths, and the remaining width is split evenly among all other columns.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableColumn;

final class TableResizeListener extends ControlAdapter {

	public final void controlResized(ControlEvent event) {
		Rectangle rectangle = group.getClientArea();
		Point point = owner.table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int width = rectangle.width - 2
				* owner.table.getBorderWidth() - 10;
		// A vertical scroll bar is assumed once the table's preferred height exceeds the client
		// height plus the header height, and the bar's width is reserved.
		if (point.y > rectangle.height
				+ owner.table.getHeaderHeight()) {
			Point scrollBarSize = owner.table.getVerticalBar()
					.getSize();
			width -= scrollBarSize.x;
		}
		TableColumn columns[] = owner.table
				.getColumns();
		int i = 0;
		int j = 0;
		for (int k = 0; k < columns.length; k++)
			if (k != owner.selectionColumnIndex
					&& k != owner.detailsColumnIndex)
				i++;
			else
				j += columns[k].getWidth();

		// Example: a client width of 500 with border 1 and no scroll bar leaves 488. With fixed
		// columns totalling 88 and four other columns, each of those gets (488 - 88) / 4 = 100.
		int columnWidth = (int) ((double) (width - j) / (double) i);
		for (int k = 0; k < columns.length; k++)
			if (k != owner.selectionColumnIndex
					&& k != owner.detailsColumnIndex)
				columns[k].setWidth(columnWidth);
		owner.table.setSize(rectangle.width, rectangle.height);
	}

	private Group group;
	private SizingResultsComposite owner;

	TableResizeListener(SizingResultsComposite owner, Group group) {
		this.owner = owner;
		this.group = group;
	}
}
