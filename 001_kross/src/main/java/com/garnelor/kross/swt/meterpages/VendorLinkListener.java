/*
 * Opens a fixed web address with the system's default handler through Program.launch on each
 * selection; default selection delegates to widgetSelected, so both behave the same.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;

final class VendorLinkListener implements SelectionListener {
	
	VendorLinkListener(HelpPanel helppanel) {
	}

	@Override
	public final void widgetDefaultSelected(SelectionEvent selectionevent) {
		widgetSelected(selectionevent);
	}

	@Override
	public final void widgetSelected(SelectionEvent selectionevent) {
		Program.launch("http://www.vendor.example");
	}
}
