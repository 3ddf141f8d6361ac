package com.garnelor.kross.swt.controls;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * <p>
 * Listens to {@link Text}s and selects all the content when the 
 * text field got the focus.
 * </p>
 * <p>
 * Use by calling {@link Text#addFocusListener(FocusListener)} on 
 * every text area where this selection on focus functionality is 
 * needed.
 * </p>
 *
 */
public class TextFocusSelectAllListener implements FocusListener {

	/**
	 * Meant only for Text widgets. The assert is checked only with assertions enabled; otherwise a
	 * non-Text widget fails at the cast. Selecting everything lets typed input replace the
	 * content.
	 */
	public void focusGained(FocusEvent e) {
		Widget widget = e.widget;
		assert widget instanceof Text : this.getClass().getSimpleName() + " : the widget that issued the event is not " + Text.class.getName() + " but " + widget.getClass().getName();
		((Text) widget).selectAll();
	}

	public void focusLost(FocusEvent e) {
		// do nothing
	}

}
