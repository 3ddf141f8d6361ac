package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.FluidMix;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.FluidNameComparator;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.fluid.provider.AbstractFluidProvider;
import com.garnelor.kross.swt.controls.DecimalText;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits the shares (in percent) of a fluid mix: one field per built-in fluid of the mix's
 * aggregate type. The mix is changed only when the dialog is confirmed with valid shares.
 */
final class EditFluidMixDialog extends Dialog {

	private ConversionContext context;

	private FluidMix mix;

	private List<FluidType> fluidTypes;

	private List<DecimalText> shareTexts;

	EditFluidMixDialog(Shell parentShell, ConversionContext context, FluidMix mix) {
		super(parentShell);
		this.context = context;
		this.mix = mix;
	}

	@Override
	protected final void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title is the mix button's text, which carries the current total share.
		ResourceBundle bundle = context.getConfiguration().getMessageBundle();
		newShell.setText(bundle.getString("pageFluid.fluidMix").replace("TOTAL_SHARES",
				context.getMeasuringDevice().getSettings().formatValue(Double.valueOf(mix.getTotalShare()))));
	}

	@Override
	protected final boolean isResizable() {
		return true;
	}

	@Override
	protected final Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		ScrolledComposite scroller = new ScrolledComposite(area, SWT.V_SCROLL);
		GridData scrollerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scroller.setLayoutData(scrollerData);

		Composite content = new Composite(scroller, SWT.NONE);
		content.setLayout(new GridLayout(2, false));

		ResourceBundle bundle = context.getConfiguration().getMessageBundle();
		int valueWidth = context.getConfiguration().getInteger(PageFluidKeys.VALUE_WIDTH);

		// Custom fluids, the mix itself among them, cannot be components.
		List fluids = new ArrayList(context.getFluidService().getFluidsByAggregate(mix.getAggregateType()));
		Collections.sort(fluids, new FluidNameComparator(context.getFluidService()));

		fluidTypes = new ArrayList<>();
		shareTexts = new ArrayList<>();
		for (Iterator it = fluids.iterator(); it.hasNext();) {
			FluidType type = ((Fluid) it.next()).getFluidType();
			if (AbstractFluidProvider.isCustom(type)) {
				continue;
			}

			Label label = new Label(content, SWT.NONE);
			label.setText(bundle.getString("fluidType." + type.toString()));

			DecimalText text = new DecimalText(content, SWT.BORDER, context, PhysicalAttributeType.CONCENTRATION);
			GridData textData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			textData.widthHint = valueWidth;
			text.setLayoutData(textData);
			text.setValue(mix.getShare(type));

			fluidTypes.add(type);
			shareTexts.add(text);
		}

		scroller.setContent(content);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		Point size = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scroller.setMinSize(size);
		// A long list of fluids scrolls instead of growing the dialog beyond 400 pixels.
		scrollerData.heightHint = Math.min(size.y, 400);

		return area;
	}

	@Override
	protected final void okPressed() {
		// A field that cannot be read, or a share above 100 %, keeps the dialog open with the
		// focus on that field.
		double[] shares = new double[shareTexts.size()];
		for (int i = 0; i < shares.length; i++) {
			DecimalText text = shareTexts.get(i);
			Double value;
			try {
				value = text.getValue();
			} catch (ParseException e) {
				text.setFocus();
				return;
			}
			shares[i] = value == null ? 0D : value.doubleValue();
			if (shares[i] > 100D) {
				text.setFocus();
				return;
			}
		}

		// Empty fields and shares of zero leave the fluid out of the mix.
		mix.clearComponents();
		for (int i = 0; i < shares.length; i++) {
			mix.setShare(fluidTypes.get(i), shares[i]);
		}

		super.okPressed();
	}
}
