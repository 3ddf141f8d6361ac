/*
 * Filters keystrokes and pastes into a DecimalText before they are inserted, judging each edit by
 * its first inserted character. Digits, a single decimal separator from the configured set and a
 * leading minus sign pass. Rejected edits are cancelled by clearing doit.
 */
package com.garnelor.kross.swt.controls;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * The 'verifyText' event is fired BEFORE the characters have been inserted into
 * the text (field)!
 * 
 */
final class DecimalVerifyListener implements VerifyListener {

	private DecimalText textField;
	private String decimalSeparators;

	DecimalVerifyListener(DecimalText textField, String decimalSeparators) {
		super();
		this.textField = textField;
		this.decimalSeparators = decimalSeparators;
	}

	public final void verifyText(VerifyEvent e) {
		// Deletions carry empty text, so the key code is used instead; only the first character of
		// a multi-character paste is checked.
		char pressedChar = e.text.isEmpty() ? (char) e.keyCode : e.text
				.charAt(0);
		if (textField.logger.isDebugEnabled()) {
			textField.logger.debug(new StringBuilder("verify text='").append(e.text)
					.append("' key=").append(e.keyCode)
					.append(" pressedChar '").append(pressedChar)
					.append("' isDigit=")
					.append(Character.isDigit(pressedChar))
					.append(" decimalSeparators=").append(decimalSeparators)
					.toString());
		}
		// Keys whose code is identifier-ignorable, such as backspace (8) or delete (127), pass
		// whatever the character.
		if (!Character.isIdentifierIgnorable(e.keyCode)
				&& !Character.isDigit(pressedChar)
				&& decimalSeparators.indexOf(pressedChar) == -1
				&& pressedChar != '-') {
			// invalid, do nothing
			e.doit = false;
			return;
		}
		String text;
		// Any listed separator blocks another one, e.g. typing ',' into '1.5' when both are in the
		// set.
		if (decimalSeparators.indexOf(pressedChar) != -1) {
			// decimal point should not be entered twice!
			text = textField.getText();
			if (text != null) {
				for (int i = 0; i < decimalSeparators.length(); i++) {
					if (text.indexOf(decimalSeparators.charAt(i)) != -1) {
						e.doit = false;
						return;
					}
				}
			}
		} else if (pressedChar == '-') {
			// minus sign should be first character!
			if (e.start != 0) {
				e.doit = false;
				return;
			} else {
				text = textField.getText();
				if (text != null) {
					int i = text.indexOf('-');
					// The edit starts at 0, so an existing minus at or after the end of the
					// replaced range would make a second one, e.g. text '-5' with the caret at 0.
					// A minus inside the replaced range is overwritten and allowed.
					if (i >= e.end) {
						e.doit = false;
						return;
					}
				}
			}
		}
	}
}
