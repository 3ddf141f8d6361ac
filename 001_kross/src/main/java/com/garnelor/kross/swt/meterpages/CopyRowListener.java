/*
 * Copies the full formatted value of the selected detail row to the system clipboard as plain
 * text. The detail table shows values cut to 32 characters, so the row is matched back to its
 * SizingResultDetail by its title. That title is resolved the same way ResultsPanel.addDetailsTab
 * builds it.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.model.lean.SizingResultDetail;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

final class CopyRowListener implements Listener {
	private Table table;
	private List details;
	private ResourceBundle bundle;
	private ResultsPanel owner;

	CopyRowListener(final ResultsPanel owner, final Table table, final List details, final ResourceBundle bundle) {
		this.owner = owner;
		this.table = table;
		this.details = details;
		this.bundle = bundle;
	}

	@Override
	public final void handleEvent(final Event ev) {
		// The index is -1 when no row is selected, and then nothing is copied.
		final int selection = this.table.getSelectionIndex();
		if (selection == -1) {
			return;
		}
		final String txt = this.table.getItem(selection).getText();
		if (txt == null || txt.length() == 0) {
			return;
		}
		// the row is matched to its detail by the title in the first column
		for (final SizingResultDetail detail : (List<SizingResultDetail>) this.details) {
			String detailTitle = null;
			if (detail.getTitle() != null) {
				detailTitle = (String) detail.getTitle().getText();
			}
			if (detailTitle == null) {
				detailTitle = this.bundle.getString("sizingResultDetailType." + detail.getType().toString());
			}
			if (!detailTitle.equals(txt)) {
				continue;
			}
			// A new clipboard is created for each copy and disposed right after its contents are
			// set. Only the first detail whose title matches is copied.
			final Clipboard cb = new Clipboard(Display.getCurrent());
			final String textData = detail.format(this.owner.context.application.getSession());
			cb.setContents(new String[] { textData }, new Transfer[] { TextTransfer.getInstance() });
			cb.dispose();
			break;
		}
	}
}
