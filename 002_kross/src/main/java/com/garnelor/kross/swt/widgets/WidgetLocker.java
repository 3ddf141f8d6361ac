package com.garnelor.kross.swt.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Disables all child controls of a composite and restores them later.
 */
public class WidgetLocker {

	/**
	 * Disables at construction. Each locker increments a per-control count under LOCK_KEY and
	 * refresh() decrements it, so with two lockers on one tree a control is re-enabled only by the
	 * second refresh.
	 */
	public WidgetLocker(Composite target) {
		this.composite = target;
				
		//find and disable all child controls of given target
		disableControls(getChildControls(target));
	}
	
	
	
	/**
	 * Reactivates those widgets which were made inactive by a previous disableControls.
	 */
	public final void refresh() {
		//find and enable all child controls of given target
		restoreControls(getChildControls(this.composite));
	}

	private void restoreControls(List l) {
		for(final Iterator i = l.iterator();i.hasNext();) {
			final Control c = (Control)i.next();
			
			final Integer o = (Integer)c.getData(LOCK_KEY);
			
			// A count of exactly 1 means only this locker still holds the control, so its state is
			// restored and the marker removed. A non-editable Text counts as disabled.
			if(!(c.getEnabled() && (!(c instanceof Text) || ((Text)c).getEditable())) && o != null && o.intValue() == 1) {
				//disabled and locked once: was modified by this class.
				if(c instanceof Text && !((Text)c).getEditable()) {
					((Text)c).setEditable(true);
				} else {
					c.setEnabled(true);
				}
				
				c.setData(LOCK_KEY, null);	//remove data object
				
			} else {
				// Counts above 1 are only decremented; the control stays disabled for the other
				// lockers.
				if((!c.getEnabled() || (c instanceof Text) && !((Text)c).getEditable()) && o != null && o.intValue() > 1) {
					c.setData(LOCK_KEY, Integer.valueOf(o.intValue() - 1));
				}
			}
						
			restoreControls(getChildControls(c));
		}
	}
	
	private void disableControls(List l) {
		for(final Iterator i = l.iterator();i.hasNext();) {
			final Control c = (Control)i.next();
			// Controls that are, or contain, a lockWidget-marked control are left as they are, but
			// their children are still visited.
			final boolean locked = isLocked(c);
			
			if(locked) {
				final Integer o = (Integer)c.getData(LOCK_KEY);
				
				c.setData(LOCK_KEY, o == null? Integer.valueOf(1) : Integer.valueOf(o.intValue() + 1));
				
				if(c instanceof Text) {
					final Color background = c.getBackground();
					
					((Text)c).setEditable(false);
					c.setBackground(background);	//restore background to give same visual appearance
				} else {
					// Labels are counted but never disabled.
					if(!(c instanceof Label)) {
						//do not disable labels
						c.setEnabled(false);
					}
				}
			}
			
			disableControls(getChildControls(c));
		}
	}

	private static void markLocked(List l) {
		for(final Iterator i = l.iterator();i.hasNext();) {
			final Control c = (Control)i.next();
			
			c.setData(LOCK_KEY, LOCKED);
			
			markLocked(getChildControls(c));
		}
	}
	
	/**
	 * Adds lock marker to given widget and all its children
	 */
	public static void lockWidget(Widget target) {
		// The LOCKED value -1 matches neither count branch in restoreControls, so marked controls
		// are never disabled or re-enabled by a locker.
		target.setData(LOCK_KEY, LOCKED);
		
		markLocked(getChildControls(target));
	}
	
	
	private boolean isLocked(Control control) {
		//control is locked unless it, or any of its children (recursively), carries the LOCKED marker.
		final Integer o = (Integer)control.getData(LOCK_KEY);
		
		if(o != null && o.equals(LOCKED)) {
			return false;
		} 

		boolean lock = true;
		
		for(final Iterator i = getChildControls(control).iterator();i.hasNext();) {
			lock = isLocked((Control)i.next()) && lock;
		}
		
		return lock;
	}
	
	
	private static List getChildControls(Widget target) {
		final List list = new ArrayList();
		
		// A Combo is treated as a leaf, so its internal children are never visited.
		if(target instanceof Composite && !(target instanceof Combo)) {
			//return all children of target here
			list.addAll(Arrays.asList(((Composite)target).getChildren()));
		}
		
		return list;
	}
	
	

	private final Composite composite;	//target
	private static final String LOCK_KEY = WidgetLocker.class.getName();
	private static final Integer LOCKED = Integer.valueOf(-1);
}
