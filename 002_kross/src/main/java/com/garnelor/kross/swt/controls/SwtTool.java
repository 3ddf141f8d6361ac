package com.garnelor.kross.swt.controls;

import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.FlagListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>SwtTool</code> is the base composite that holds the models
 * and extra values of a tool.
 */
public abstract class SwtTool extends Composite implements FlagListener {

	/**
	 * The logger is named after the runtime subclass.
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * The models are injected after construction and stay null until their setters are called.
	 */
	protected ConversionContext model;
	
	protected FluidModel unitModel;
	
	protected FlowDefinition attributeModel;
	
	public SwtTool(Composite parent) {
		this(parent, SWT.NONE);
	}

	public SwtTool(Composite parent, int style) {
		super(parent, style);
	}
	
	public final void setModel(ConversionContext aModel) {
		model = aModel;
	}
	
	public final void setUnitModel(FluidModel aFluidModel) {
		unitModel = aFluidModel;
	}
	
	public final void setAttributeModel(FlowDefinition aAttributeModel) {
		attributeModel = aAttributeModel;
	}
	
	/**
	 * Created on the first putValue; null until then. Putting the same key again replaces the
	 * earlier value.
	 */
	Map valueMap;
	
	public final void putValue(String aKey, Object aValue) {
		if (valueMap == null) {
			valueMap = new HashMap();
		}
		valueMap.put(aKey, aValue);
	}
	
	/**
	 * No extra by default; subclasses supply their own.
	 */
	public Object getExtra() {
		return null;
	}
	
	public void setExtra(Object aExtra) {
		// do nothing
	}

	@Override
	public void onFlagChanged(boolean newValue) {
		// do nothing
	}
	
	/**
	 * Returns the relevant object. By default this is the <code>SwtTool</code> instance
	 * itself; sub classes may return another object.
	 * 
	 * @return the implementing object
	 */
	public Object getSelf() {
		// Subclasses may return a different object.
		return this;
	}
}
