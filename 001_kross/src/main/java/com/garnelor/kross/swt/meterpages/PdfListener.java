/*
 * Runs the action of the application menu entry found under "menuBar.pdf", so the toolbar PDF
 * button does the same as that menu command.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.swt.menus.MenuEntry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class PdfListener implements Listener {
	private ResultsPanel owner;

	PdfListener(final ResultsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(final Event event) {
		final MenuEntry entry = (MenuEntry) this.owner.context.getApplication().findMenuEntry("menuBar.pdf");
		this.owner.context.getApplication().execute(entry.getAction());
	}
}
