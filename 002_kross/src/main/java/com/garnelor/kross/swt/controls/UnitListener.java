/*
 * A value update handler that is also told when a unit changes.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.lean.Unit;

public interface UnitListener extends ValueUpdateHandler {

	public void unitChanged(Unit unit);	
}
