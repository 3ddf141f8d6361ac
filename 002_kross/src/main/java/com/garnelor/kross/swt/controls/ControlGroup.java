/*
 * Keeps a list of AttributeControls with no duplicates, and a list of PhysicalAttributeTypes
 * marked for reload. onAttributeSelected marks a single type, while collectAttributes replaces the
 * marks with one entry per control. onCleared then reloads every control whose type was marked,
 * logs a warning for each mark that has no control, empties the marks and asks the application, if
 * there is one, to refresh everything. onChanged is left to subclasses.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.event.PhysicalAttributeListener;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.swt.main.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extensible class that keeps a bunch of controls together and reloads
 * those whose attributes were invalidated.
 */
public abstract class ControlGroup implements PhysicalAttributeListener {

	private Logger logger = LoggerFactory.getLogger(ControlGroup.class);
	
	/**
	 * Parent application instance.
	 */
	private Application application;
	/**
	 * Holds AttributeControl instances; addControl keeps out duplicates by equals.
	 */
	private List controls;
	/**
	 * Types waiting for onCleared. onAttributeSelected keeps them unique, but collectAttributes
	 * adds one entry per control, so a type shared by two controls appears twice.
	 */
	private List invalidatedAttributes;
	
	public ControlGroup(Application aParent) {
		application = aParent;
		invalidatedAttributes = new ArrayList();
		controls = new ArrayList(); 
	}
	
	/**
	 * With no application, onCleared skips the final refreshAll.
	 */
	public ControlGroup() {
		this(null);
	}
	
	/**
	 * Clears internal control list without calling 
	 * any dispose method.
	 * 
	 * @see java.util.List#clear()
	 */
	public final void clearControls() {
		controls.clear();
	}
	
	/**
	 * Disposes all the controls from the internal list
	 * by calling their <code>dispose()</code>.
	 */
	public final void disposeControls() {
		if (controls != null) {
			// Disposed controls stay in the list until clearControls is called.
			for (Iterator iterator = controls.iterator(); iterator.hasNext();) {
				AttributeControl control = (AttributeControl) iterator.next();
				control.dispose();
			}
		}
	}
	
	public final void addControl(AttributeControl aControl) {
		if (!controls.contains(aControl)) {
			controls.add(aControl);	
		}		
	}
	
	@Override
	public final void onAttributeSelected(PhysicalAttributeType aChangedTypeWasChanged) {
		if (!invalidatedAttributes.contains(aChangedTypeWasChanged)) {
			invalidatedAttributes.add(aChangedTypeWasChanged);
		}
	}

	public final void collectAttributes() {
		// Starts empty, so only the current controls' types are marked; for example, controls for
		// TEMPERATURE and PRESSURE leave exactly those two entries.
		invalidatedAttributes.clear();
		for (Iterator iterator = controls.iterator(); iterator.hasNext();) {
			AttributeControl control = (AttributeControl) iterator.next();
			invalidatedAttributes.add(control.getAttributeType());
		}
	}

	@Override
	public final void onCleared() {
		
		for (Iterator typeIterator = invalidatedAttributes.iterator(); typeIterator.hasNext();) {
			PhysicalAttributeType type = (PhysicalAttributeType) typeIterator.next();
			boolean found = false;
			for (Iterator controlIterator = controls.iterator(); controlIterator.hasNext();) {
				AttributeControl control = (AttributeControl) controlIterator.next();
				// Compares by identity, and every matching control is updated, not just the first
				// one.
				if (control.getAttributeType() == type) {
					found = true;
					control.updateValues();
				}
			}
			if (!found) {
				logger.warn("could not find a control for invalidated attribute " + type);
			}
		}
		// Emptied so the next round starts without old marks.
		invalidatedAttributes.clear();
		
		if (application != null) {
			application.refreshAll();
		}
	}
	
	/**
	 * @return the controls
	 */
	public final List<AttributeControl> getControls() {
		return controls;
	}
	
}
