/*
 * Reacts to each text change of a DecimalText by parsing the new text and passing the value, or
 * null, to the field's value listeners. A parse failure is logged and shown as feedback on the
 * field, and null is still passed on.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;

import java.text.ParseException;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

final class DecimalModifyListener implements ModifyListener {
	private DecimalText textField;

	DecimalModifyListener(DecimalText textField) {
		this.textField = textField;
	}

	public final void modifyText(ModifyEvent e) {
		char currentDecimalSeparator = textField.settings.getConfiguration().getCharacter(LocalizationKeys.DECIMAL_SEPARATOR);
		Double value = null;
		try {
			// getValue returns null for empty text, so clearing the field notifies listeners with
			// null without reaching the catch.
			value = textField.getValue();
		} catch (ParseException e1) {
			String text = textField.getText();
			// A lone non-digit returns before notifying, so listeners keep their previous value.
			if (text.length() == 1
					&& !Character.isDigit(text.charAt(0))) {
				// certain character inputs (like minus or dot) to an
				// empty input can legitimately trigger parse
				// exceptions when accepting others, just ignore in
				// this case and continue!
				return;
			}
			textField.logger
					.error(new StringBuilder(
							"encountered parsing exception for text '")
							.append(text).append("', decimalSeparator '")
							.append(currentDecimalSeparator).append("'")
							.toString(), e1);
			textField.showMessage(
					new UnhandledExceptionStatus(e1, "parseException")
							.addMessageParameter("message", e1.getMessage()));
		}
		textField.notifyListeners(value);
	}
}
