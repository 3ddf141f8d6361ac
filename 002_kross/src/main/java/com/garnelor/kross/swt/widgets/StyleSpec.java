package com.garnelor.kross.swt.widgets;

import java.awt.Color;

/**
 * Style settings for one tag of an HtmlText.
 */
final class StyleSpec {

	StyleSpec() {
		super();
	}

	/**
	 * Null fields are left unset when the spec is applied.
	 */
	Color color;
	Integer fontStyle;
	Integer fontHeight;	//null if no size specified, eg in <b>

}
