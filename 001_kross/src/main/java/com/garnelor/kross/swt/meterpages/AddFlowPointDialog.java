/*
 * Asks for one flow value and adds it as a result point to the sizing result of a results panel.
 * show opens the dialog; super.create builds the area through createDialogArea, which caches the
 * unit and flow-type names, and okPressed closes only after isInputValid has stored a positive
 * flowValue. show then builds a flow attribute from the processing options, passes it to the
 * sizing model, and either refreshes the panel or warns using the cached names.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.SizingModel;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.core.status.MessageType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.process.options.NumberFormatter;
import com.garnelor.kross.process.options.ProcessingOptions;
import com.garnelor.kross.swt.controls.PhysicalValueField;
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

public final class AddFlowPointDialog extends TitleAreaDialog {
	
	/**
	 * Panel that opened the dialog; its own context field leads to the application, and its
	 * sizingResult receives the new point.
	 */
	private ResultsPanel context;
	/**
	 * Written only by isInputValid: null when the field cannot be parsed, otherwise the parsed
	 * number, which is positive once OK has closed the dialog.
	 */
	private Double flowValue;
	private PhysicalValueField flowField;
	private String unitName, typeName;

	/* handle dialog input and actions */
	public static void show(ResultsPanel parent) {
		AddFlowPointDialog dialog = new AddFlowPointDialog(parent);
		// Cancel or closing the window returns a code other than OK, so nothing is added.
		if (dialog.open() != TitleAreaDialog.OK) {
			return;
		}
		
		Application app = parent.context.getApplication();
		ProcessingOptions opt = app.getProcessingOptions();
		FlowAttribute n = (FlowAttribute) PhysicalAttributeFactory.copy(opt.getFlowSettings().getAttribute());
		// flowValue cannot be null here because okPressed only closes with OK after isInputValid
		// accepted it.
		n.setFlowValue(dialog.flowValue.doubleValue());
		// Stays false when addResultPoint throws, so after the exception is handled the user also
		// sees the failure warning.
		boolean flag = false;
		try {
			SizingModel model = app.getCore().getSizingModel();
			flag = model.addResultPoint(parent.sizingResult, n, true);
		} catch (ApplicationException e) {
			app.handleException(e);
		}
		if (flag)
			parent.refreshDetails();
		else {
			// The ${unit}, ${type} and ${flow} placeholders get the cached names and the value
			// formatted by the sizing model's NumberFormatter, as in isInputValid.
			ResourceBundle bundle = app.getCore().getSettings().getResourceBundle();
			String s = bundle
					.getString("pageResults.details.addResultPoint.failedAddingPoint.text");
			SizingModel m = app
					.getCore()
					.getSizingModel();
			PhysicalAttributeType attributetype = PhysicalAttributeType.FLOW_RATE;
			NumberFormatter numberformatter = m.getNumberFormatter();
			s = s.replace("${unit}", dialog.unitName)
					.replace("${type}", dialog.typeName)
					.replace("${flow}", numberformatter.format(dialog.flowValue));
			app.showMessage(
					bundle.getString("pageResults.details.addResultPoint.failedAddingPoint.header"),
					s, MessageType.warning);
		}
	}
	
	/**
	 * Switches the panel's sizing result to the FLOW_RANGE detail type as soon as the dialog is
	 * constructed, before the user confirms or cancels.
	 */
	private AddFlowPointDialog(ResultsPanel panel) {
		super(panel.getShell());
		context = panel;
		panel.sizingResult.setDetailType(SizingResultDetailType.FLOW_RANGE);
	}
	
	/* add custom text to dialog on create */
	
	@Override
	public final void create() {
		// Must run before the setters below: it creates the title area that setTitle and
		// setMessage write to, and runs createDialogArea.
		super.create();
		Application app = context.context.getApplication();
		ResourceBundle bundle = app.getCore().getSettings().getResourceBundle();
		setTitle(bundle
				.getString("pageResults.details.addResultPoint.dialogTitle"));
		// Shown at INFORMATION level as a prompt; isInputValid shows the same text at ERROR level
		// when the field is empty or unparsable.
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
		ProcessingOptions po = app.getProcessingOptions();
		ResourceBundle bundle = app.getCore().getSettings().getResourceBundle();
		FlowAttribute fa = (FlowAttribute) po.getFlowSettings().getAttribute();
		StringBuilder sb = new StringBuilder();
		// The key is flowType. followed by the configured flow type; ResourceBundle.getString
		// throws MissingResourceException if the bundle lacks it.
		sb.append("flowType.").append(fa.getFlowType());
		typeName = bundle.getString(sb.toString());
		unitName = app.getCore().getUnitConverter()
				.getUnit(po.getFlowSettings().getAttribute().getUnitId()).getName();
		flowField = new PhysicalValueField(area,
				SWT.BORDER, app.getCore(), PhysicalAttributeType.FLOW_RATE);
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
			// Any exception from parsing is treated like an empty field.
			flowValue = flowField.getValue();
		} catch (Exception e) {
			flowValue = null;
		}
		Application app = this.context.context.getApplication();
		ResourceBundle bundle = app.getCore().getSettings().getResourceBundle();
		if (flowValue == null) {
			setMessage(bundle.getString("pageResults.details.addResultPoint.specifyFlowValue"),
					IMessageProvider.ERROR);
			return false;
		} else if (flowValue <= 0.0) {
			String s = bundle.getString("pageResults.details.addResultPoint.failedAddingPoint.text");
			SizingModel m = app
					.getCore().getSizingModel();
			PhysicalAttributeType type = PhysicalAttributeType.FLOW_RATE;
			NumberFormatter nf = m.getNumberFormatter();
			s = s.replace("${unit}", unitName)
					.replace("${type}", typeName)
					.replace("${flow}", nf.format(flowValue));
			setMessage(s, IMessageProvider.ERROR);
			return false;
		}
		return true;
	}

	/* only close dialog if valid */
	
	@Override
	protected final void okPressed() {
		// When validation fails the error stays in the title area and the dialog remains open;
		// super.okPressed sets the OK return code and closes it.
		if (isInputValid()) {
			super.okPressed();
		}
	}
}
