/*
 * Builds a horizontal row of SWT toggle buttons from a list of AnchorPair specs, storing each
 * pair's first value under KEY_KEY and its second under DATA_KEY. All buttons share one
 * RadioButtonListener, which deselects the others on a mouse press or space key. The caller's
 * listener receives each button's Selection events, and getButtonData reads a button's stored data
 * back.
 */
package com.garnelor.kross.swt.widgets;

import com.garnelor.kross.core.types.FluidSelector;
import com.garnelor.kross.core.util.AnchorPair;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Creates a row of toggle buttons that behave like radio buttons.
 */
public class RadioButtons {

	public RadioButtons() {
		super();
	}
	
	public static Object getButtonData(Button target) {
		if(target == null) {
			return null;
		} else {
			return target.getData(DATA_KEY);
		}
	}
		
	public static Button[] createButtonRow(Composite parent, List buttonSpecs, int defaultIndex, Listener listener, int minWidth, boolean center) {
		RowLayout ll = new RowLayout(SWT.HORIZONTAL);
		ll.fill = true;
		
		Composite ct = parent;
		
		Color bgColor = null;
		
		//search background
		ct = parent.getParent();
		
		while(ct != null && bgColor == null) {
			bgColor = ct.getBackground();
			ct = parent.getParent();
		}
		
		// When a background was found, the parent and each button receive it so that they show the
		// same color.
		if(bgColor != null) {
			parent.setBackground(bgColor);
		}
		
		parent.setLayout(ll);
		
		Button[] bt = new Button[buttonSpecs.size()];
		// The listener keeps a reference to this still-empty array, so the buttons created in the
		// loop below are visible to it.
		RadioButtonListener rl = new RadioButtonListener(bt);
		
		for (int i = 0; i < buttonSpecs.size(); i++) {
			final AnchorPair spec = (AnchorPair)buttonSpecs.get(i);
			
			RowData rw = new RowData();
			rw.width = minWidth;
			
			bt[i] = new Button(parent, SWT.TOGGLE);
			bt[i].setAlignment(center? SWT.CENTER : SWT.LEFT);
			
			if(bgColor != null) {
				bt[i].setBackground(bgColor);
			}
			
			bt[i].setData(KEY_KEY, spec.first);		//resource key, string
			bt[i].setData(DATA_KEY, spec.second);
			// Only the button at defaultIndex starts selected, and an index outside 0 to size-1
			// leaves every button unselected.
			bt[i].setSelection(i == defaultIndex);
			bt[i].addListener(SWT.Selection, listener);
			// Both mouse and key presses reach the exclusivity listener; it ignores every key
			// except space.
			bt[i].addListener(SWT.MouseDown, rl);
			bt[i].addListener(SWT.KeyDown, rl);
			bt[i].setLayoutData(rw);
		}
		
		return bt;
	}
	
	
	public boolean isPassive() {
		return false;
	}
	
	
	public boolean isSingle(){
		return false;
	}
	
	public FluidSelector getFluidSelector() {
		return FluidSelector.aggregate;
	}
	
	public static final String KEY_KEY = "resourceKey";
	public static final String DATA_KEY = "data";
}
