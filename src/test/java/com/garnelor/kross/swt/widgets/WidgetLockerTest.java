/*
 * Checks that creating a WidgetLocker on a shell disables buttons and makes text fields read-only,
 * except controls marked with lockWidget. Calling refresh must restore them.
 */
package com.garnelor.kross.swt.widgets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class WidgetLockerTest {

	@Test
	void lockSparesMarkedControlsAndRefreshRestoresTheRest() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Composite bar = new Composite(shell, SWT.NONE);
			Button kept = new Button(bar, SWT.PUSH);
			// The mark is set before the locker is created.
			WidgetLocker.lockWidget(kept);
			Button locked = new Button(bar, SWT.PUSH);
			Text field = new Text(shell, SWT.BORDER);

			WidgetLocker locker = new WidgetLocker(shell);
			assertTrue(kept.getEnabled());
			// The composite holding the marked button stays enabled.
			assertTrue(bar.getEnabled());
			assertFalse(locked.getEnabled());
			// A text field is made read-only, not disabled.
			assertFalse(field.getEditable());

			locker.refresh();
			assertTrue(locked.getEnabled());
			assertTrue(field.getEditable());
		} finally {
			shell.dispose();
		}
	}
}
