/*
 * ControlGroup with no application, so onCleared never calls refreshAll, and with an empty
 * onChanged.
 */
package com.garnelor.kross.swt.controls;

final class NoOpControlGroup extends ControlGroup {

	NoOpControlGroup(UnitConverterComposite unitConverterComposite) {
		/* do nothing */
	}

	@Override
	public final void onChanged() {
		/* do nothing */
	}
}
