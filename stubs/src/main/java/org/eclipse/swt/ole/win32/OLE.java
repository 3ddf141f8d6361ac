// Stand-in (stubs/): the part of Windows SWT's org.eclipse.swt.ole.win32.OLE that
// email/OutlookOLEMailImplementation uses. The GTK build of SWT has no OLE; see OleAutomation.
package org.eclipse.swt.ole.win32;

public class OLE {

	public static final short VT_EMPTY = 0;
	public static final short VT_I4 = 3;
	public static final short VT_BSTR = 8;
	public static final short VT_DISPATCH = 9;
}
