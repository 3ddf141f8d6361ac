// Stand-in (stubs/): Windows SWT's OLE Variant, holding an int, a string or an automation object.
package org.eclipse.swt.ole.win32;

public final class Variant {

	private final short type;
	private final Object value;

	public Variant(int value) {
		this.type = OLE.VT_I4;
		this.value = Integer.valueOf(value);
	}

	public Variant(String value) {
		this.type = OLE.VT_BSTR;
		this.value = value;
	}

	Variant(OleAutomation automation) {
		this.type = automation == null ? OLE.VT_EMPTY : OLE.VT_DISPATCH;
		this.value = automation;
	}

	public OleAutomation getAutomation() {
		return (OleAutomation) value;
	}

	public short getType() {
		return type;
	}

	public String getString() {
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Empty in this stub; SWT's dispose releases a held IDispatch or IUnknown.
	 */
	public void dispose() {
	}

	@Override
	public String toString() {
		return getString();
	}
}
