package com.garnelor.kross.swt.controls;

import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.LimitedNumberFormatter;
import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.core.status.Status;
import com.garnelor.kross.core.status.StatusFormatter;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.util.ColorHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A text field for entering double-precision floating point values.
 * <p>
 * Latest changes are propagated to all registered listeners via
 * {@link #addListener(ValueUpdateHandler)}
 */
public final class DecimalText extends Text {
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	protected final ConversionContext settings;

	/**
	 * A flag to count for the guard for processing triggers. If value is not
	 * greater than zero, value updates are not processed.
	 */
	private volatile int triggerGuard = 0;

	private List listeners = new ArrayList();

	private AbstractNumberFormatter converter;

	protected boolean editable;

	protected Severity severity;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent SWT widget
	 * @param style
	 *            style bits (see {@link Text}
	 * @param chartSettings
	 *            specialized class that configures conversion and
	 *            interpretation of values.
	 * @param type
	 *            {@link PhysicalAttributeType}, not used.
	 */
	public DecimalText(Composite parent, int style, ConversionContext chartSettings,
			PhysicalAttributeType type) {
		super(parent, style);
		settings = chartSettings;
		converter = new LimitedNumberFormatter();
		converter.applyTo(settings.getConfiguration());
		editable = true;
		severity = null;
		// Every character in this localized string is accepted as a decimal separator on input.
		String decimalSeparators = settings.getConfiguration().getString(
				LocalizationKeys.INPUT_DECIMAL_SEPARATORS);
		addVerifyListener(new DecimalVerifyListener(this, decimalSeparators));
		addModifyListener(new DecimalModifyListener(this));
		addFocusListener(new TextFocusSelectAllListener());
		addPaintListener(new WarningIconPainter(this));
		// Notifications are enabled only after all listeners are attached, so text changes during
		// construction reach no value listener.
		triggerGuard = 1;
	}

	/**
	 * Gets decimal number representation of the input text.
	 * 
	 * @return Double value represented by the input text.
	 */
	public final Double getValue() throws ParseException {
		logger.debug(new StringBuilder("getting values from ").append(
				this.getClass().getSimpleName()).toString());
		String text = getText();
		// An empty field yields null instead of a parse error.
		if (text == null || text.isEmpty()) {
			return null;
		}
		String decimalSeparators = settings.getConfiguration().getString(
				LocalizationKeys.INPUT_DECIMAL_SEPARATORS);
		char decimalSeparator = settings.getConfiguration().getCharacter(
				LocalizationKeys.DECIMAL_SEPARATOR);
		char c;
		// Every accepted separator is normalized to the localized one before parsing, e.g.
		// separators ",." and separator ',' turn "1.5" into "1,5".
		for (int i = 0; i < decimalSeparators.length(); i++) {
			c = decimalSeparators.charAt(i);
			if (c != decimalSeparator) {
				text = text.replace(c, decimalSeparator);
			}
		}
		// Unparseable text propagates as ParseException to the caller.
		Double v = converter.parseValue(text).doubleValue();
		return v;
	}

	/**
	 * Sets the value of the input text.
	 * 
	 * @param value
	 *            New value to set the text to.
	 */
	public final void setValue(Double value) {
		logger.debug(new StringBuilder("setting values to ").append(
				this.getClass().getSimpleName()).toString());
		// Lowering the guard keeps the modify event raised by setText from notifying listeners of
		// this programmatic change; the increment below restores the count.
		triggerGuard--;
		Integer position = null;
		// The caret is remembered only while focused, so the user's cursor position survives the
		// text replacement.
		if (isFocusControl()) {
			position = getSelection().y;
		}
		if (value != null) {
			setText(converter.formatValue(value));
		} else {
			setText("");
		}
		if (position != null) {
			// Any former selection collapses to a caret at its previous end.
			setSelection(position.intValue());
		}
		triggerGuard++;
	}
	
	protected final void notifyListeners(Double value) {
		logger.debug(new StringBuilder("value update: '")
				.append(value)
				.append("', allowTriggerProcessing=")
				.append(triggerGuard).toString());
		// Listeners hear about changes only while the guard is positive, which excludes changes
		// made through setValue.
		if (triggerGuard > 0) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				ValueUpdateHandler handler = (ValueUpdateHandler) iterator
						.next();
				handler.onValueChanged(value, this);
			}
		} else {
			logger.debug(new StringBuilder("not processing. allowTriggerProcessing=").append(triggerGuard).toString());
		}
	}

	/**
	 * Registers a new update listener for changed values.
	 * 
	 * @param handler
	 *            New listener.
	 * @see ValueUpdateHandler
	 */
	public final void addListener(ValueUpdateHandler handler) {
		// Null and duplicate handlers are ignored, so each handler is notified at most once per
		// change.
		if (handler != null && !listeners.contains(handler)) {
			listeners.add(handler);
		}
	}

	/**
	 * Removes an update listener.
	 * 
	 * @param handler
	 *            Existing listener.
	 * @see ValueUpdateHandler
	 */
	public final void removeListener(ValueUpdateHandler handler) {
		if (handler != null && listeners.contains(handler)) {
			listeners.remove(handler);
		}
	}

	/**
	 * Allows subclassing of this SWT widget.
	 */
	protected final void checkSubclass() {
	}

	/**
	 * Shows the highest severity among the messages as background color and all formatted messages
	 * as tooltip; returns that severity, or null after clearing feedback for a null or empty list.
	 */
	public final Severity showMessages(List messages) {
		if (messages != null && !messages.isEmpty()) {
			StatusFormatter formatter = new StatusFormatter(settings);
			ResourceBundle resourceBundle = settings.getConfiguration().getMessageBundle();
			// determine severity
			Severity severity = Severity.info;
			Status s;
			for (Iterator iterator = messages.iterator(); iterator
					.hasNext();) {
				s = (Status) iterator.next();
				if (s.getSeverity().getLevel() > severity.getLevel()) {
					severity = s.getSeverity();
				}
			}
			StringBuilder builder = new StringBuilder();
			for (Iterator iterator = messages.iterator(); iterator
					.hasNext();) {
				// A blank line separates messages, never preceding the first one.
				if (builder.length() > 0) {
					builder.append("\n");
					builder.append("\n");
				}
				s = (Status) iterator.next();
				builder.append(formatter.format(s, "\n", resourceBundle));
			}
			applyFeedback(severity, builder.toString());
			return severity;
		} else {
			clearFeedback();
		}
		return null;
	}
	
	/**
	 * A null status clears both the tint and the tooltip.
	 */
	public final void showMessage(Status status) {
		if (status == null) {
			clearFeedback();
		} else {
			StatusFormatter formatter = new StatusFormatter(settings);
			ResourceBundle resourceBundle = settings.getConfiguration().getMessageBundle();
			applyFeedback(status.getSeverity(),
					formatter.format(status, "\n", resourceBundle));
		}
	}

	private void applyFeedback(Severity feedbackLevel, String message) {
		// Stored before updateColors, which reads this field.
		severity = feedbackLevel;
		updateColors();
		setToolTipText(message);
	}

	/**
	 * Enabled and editable fields get warning and error tints or the info background, and with no
	 * severity a null background. Disabled or read-only fields get tints darkened by 0.1 or the
	 * widget background.
	 */
	private void updateColors() {
		Color background = null;
		Color whiteColor = Display.getCurrent().getSystemColor(
				SWT.COLOR_INFO_BACKGROUND);
		Color defaultBackground = Display.getCurrent().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND);
		ColorHelper.RGB yellowTintDisabled = ChartColors.darken(
				ChartColors.yellowTint, 0.1);
		ColorHelper.RGB redTintDisabled = ChartColors.darken(ChartColors.redTint,
				0.1);

		if (isEnabled() && editable) {
			if (severity != null) {
				switch (severity) {
				case warning:
					// bg yellow
					background = new Color(getDisplay(), new RGB(
							ChartColors.yellowTint.red,
							ChartColors.yellowTint.green,
							ChartColors.yellowTint.blue));
					break;
				case error:
					// bg red
					background = new Color(getDisplay(), new RGB(
							ChartColors.redTint.red, ChartColors.redTint.green,
							ChartColors.redTint.blue));
					break;
				case info:
					// info background
					background = whiteColor;
					break;
				default:
					break;
				}
			}
		} else {
			if (severity == null) {
				background = defaultBackground;
			} else {
				switch (severity) {
				case warning:
					// bg yellow
					background = new Color(this.getDisplay(), new RGB(
							yellowTintDisabled.red, yellowTintDisabled.green,
							yellowTintDisabled.blue));
					break;
				case error:
					// bg red
					background = new Color(this.getDisplay(), new RGB(
							redTintDisabled.red, redTintDisabled.green,
							redTintDisabled.blue));
					break;
				case info:
					// default widget background
					background = defaultBackground;
					break;
				default:
					break;
				}
			}
		}
		// Calls the superclass directly, since this class's own setBackground ignores every color.
		super.setBackground(background);
	}

	private void clearFeedback() {
		severity = null;
		updateColors();
		setToolTipText(null);
	}

	/**
	 * Overriding this method doesn't have any effect, as the background color
	 * is used for feedback purposes!
	 */
	@Override
	public final void setBackground(Color color) {
		// we don't use this one, since the background is reserved for our
		// severity feedback!
	}
	
	/**
	 * Overridden because we need to treat the editable property and change the background according to it. 
	 */
	@Override
	public final void setEditable(boolean enabled) {
		super.setEditable(enabled);
		editable = enabled;
		// The flag is stored first because updateColors reads it to choose between editable and
		// read-only colors.
		updateColors();
	}
}
