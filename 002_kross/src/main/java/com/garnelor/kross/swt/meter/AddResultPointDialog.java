/*
 * Asks for a flow value and tries to add a result point at that flow to the shown sizing result.
 * The static show opens the dialog and, once it returns OK, sets the entered value on the
 * attribute returned by copyAttribute for the nominal flow, then calls checkSizing on the
 * measuring device; success rebuilds the result tabs, failure shows a warning. createDialogArea
 * stores the unit and flow type names that both the dialog label and the warning text use.
 * okPressed closes the dialog only for a positive number, so show can rely on flowValue.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.swt.controls.DecimalText;
import com.garnelor.kross.swt.main.Application;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Asks for a flow value and adds its point to the charts of the shown sizing result.
 */
public final class AddResultPointDialog extends TitleAreaDialog {
	
	private PageResultsView context;
	private Double flowValue;
	private DecimalText flowField;
	private String unitName, typeName;

	/* handle dialog input and actions */
	public static void show(PageResultsView parent) {
		AddResultPointDialog dialog = new AddResultPointDialog(parent);
		// The dialog blocks until closed, and OK is only returned after okPressed accepted the
		// input, so flowValue is non-null and above zero from here on.
		if (dialog.open() != TitleAreaDialog.OK) {
			return;
		}
		
		Application app = parent.context.getApplication();
		FlowAttribute n = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(app.getFlowState().getNominalFlow().getPhysicalAttribute());
		// The entered number is read in the nominal flow's own unit, the same unit shown next to
		// the field.
		n.setValue(dialog.flowValue.doubleValue());
		boolean flag = false;
		try {
			// If checkSizing throws, flag stays false, so the status error is reported and the
			// failed-point warning below is shown as well.
			flag = app.getController().getMeasuringDevice().checkSizing(parent.sizingResult, n, true);
		} catch (StatusException e) {
			app.reportStatusException(e);
		}
		if (flag)
			parent.rebuildTabs();
		else {
			ResourceBundle bundle = app.getController().getConfiguration().getMessageBundle();
			String s = bundle
					.getString("pageResults.details.addResultPoint.failedAddingPoint.text");
			AbstractNumberFormatter numberformatter = app.getController().getMeasuringDevice().getSettings();
			// The placeholders take the names stored by createDialogArea and the flow formatted by
			// the device settings, e.g. 12.5 in the nominal flow's unit and flow type.
			s = s.replace("${unit}", dialog.unitName)
					.replace("${type}", dialog.typeName)
					.replace("${flow}", numberformatter.formatValue(dialog.flowValue));
			app.onMessage(
					bundle.getString("pageResults.details.addResultPoint.failedAddingPoint.header"),
					s, Severity.warning);
		}
	}
	
	private AddResultPointDialog(PageResultsView panel) {
		super(panel.getShell());
		context = panel;
	}
	
	/* add custom text to dialog on create */
	
	@Override
	public final void create() {
		super.create();
		Application app = context.context.getApplication();
		ResourceBundle bundle = app.getController().getConfiguration().getMessageBundle();
		setTitle(bundle
				.getString("pageResults.details.addResultPoint.dialogTitle"));
		setMessage(
				bundle.getString("pageResults.details.addResultPoint.specifyFlowValue"),
				IMessageProvider.INFORMATION);
		// The cancel and OK buttons only exist after super.create().
		getButton(IDialogConstants.CANCEL_ID).setText(
				bundle.getString("pageResults.details.addResultPoint.cancelButton"));
		getButton(IDialogConstants.OK_ID).setText(
				bundle.getString("pageResults.details.addResultPoint.okButton"));
	}

	/* set up flow field */
	
	@Override
	protected final Control createDialogArea(Composite composite) {
		Composite area = new Composite(composite, SWT.NONE);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridlayout = new GridLayout(2, true);
		area.setLayout(gridlayout);
		Application app = context.context.getApplication();
		ResourceBundle bundle = app.getController().getConfiguration().getMessageBundle();
		FlowAttribute fa = (FlowAttribute) app.getFlowState().getNominalFlow().getPhysicalAttribute();
		StringBuilder sb = new StringBuilder();
		sb.append("flowType.").append(fa.getFlowType());
		// The flow type's label comes from the message bundle under "flowType." followed by the
		// type, the same key pattern used for fluid types.
		typeName = bundle.getString(sb.toString());
		unitName = app.getController().getUnitConverter().toFatUnit(fa.getUnit()).getName();
		flowField = new DecimalText(area,
				SWT.BORDER, app.getController(), PhysicalAttributeType.FLOW_RATE);
		flowField.setLayoutData(new GridData(GridData.END,
				GridData.CENTER, false, false));
		Label label = new Label(area, SWT.NONE);
		StringBuilder labelText = new StringBuilder();
		labelText.append(unitName);
		labelText.append("  ");
		labelText.append(typeName);
		label.setText(labelText.toString());
		label.setLayoutData(new GridData(GridData.BEGINNING,
				GridData.CENTER, true, true));
		return area;
	}
	
	/* input validation */
	
	private boolean isInputValid() {
		try {
			// A text that cannot be parsed is treated like an empty field and gets the same
			// prompt.
			flowValue = flowField.getValue();
		} catch (Exception e) {
			flowValue = null;
		}
		Application app = this.context.context.getApplication();
		ResourceBundle bundle = app.getController().getConfiguration().getMessageBundle();
		if (flowValue == null) {
			setMessage(bundle.getString("pageResults.details.addResultPoint.specifyFlowValue"),
					IMessageProvider.ERROR);
			return false;
		} else if (flowValue <= 0.0) {
			String s = bundle.getString("pageResults.details.addResultPoint.failedAddingPoint.text");
			AbstractNumberFormatter nf = app.getController().getMeasuringDevice().getSettings();
			s = s.replace("${unit}", unitName)
					.replace("${type}", typeName)
					.replace("${flow}", nf.formatValue(flowValue));
			setMessage(s, IMessageProvider.ERROR);
			return false;
		}
		return true;
	}

	/* only close dialog if valid */
	
	@Override
	protected final void okPressed() {
		// With invalid input the dialog stays open and the error message set by isInputValid
		// remains visible until the next attempt.
		if (isInputValid()) {
			super.okPressed();
		}
	}
}
