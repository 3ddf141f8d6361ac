package com.garnelor.kross.swt.controls;

import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;

import org.eclipse.swt.widgets.Button;

/**
 * The data of one value in a ValueChainControl: the attribute, its fluid state and the widgets
 * built for it. Widgets carry it under the key "valueControlData".
 */
final class ValueControlData {

	CalculablePhysicalAttribute attribute;

	FluidModel value;

	ValueUpdateHandler changeListener;

	boolean readOnly;

	boolean modified;

	DecimalText textControl;

	Button button;
}
