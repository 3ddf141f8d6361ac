// Stand-in (stubs/): Windows SWT's OleFrame, the composite that hosts an OLE client site.
// Here it is a plain composite; see OleAutomation for what stands in for Outlook.
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.widgets.Composite;

public class OleFrame extends Composite {

	public OleFrame(Composite parent, int style) {
		super(parent, style);
	}
}
