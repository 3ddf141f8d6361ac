// Stand-in (stubs/): Windows SWT's OleClientSite. It keeps the program id it was opened for
// ("Outlook.Application"); OleAutomation(OleClientSite) then stands in for that program.
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.widgets.Composite;

public class OleClientSite extends Composite {

	final String progId;

	public OleClientSite(Composite parent, int style, String progId) {
		super(parent, style);
		this.progId = progId;
	}
}
