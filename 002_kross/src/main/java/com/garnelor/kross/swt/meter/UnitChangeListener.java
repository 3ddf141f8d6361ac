/*
 * Unit listener that recalculates the page's density on each unit change; value changes reported
 * through the same interface are ignored.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.swt.controls.UnitListener;

import org.eclipse.swt.widgets.Control;

final class UnitChangeListener
  implements UnitListener
{
  private FluidPage host;
  
  UnitChangeListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void unitChanged(Unit pUnit)
  {
    this.host.recalculateDensity();
  }
  
  @Override
  public final void onValueChanged(Double pValue, Control pSource) {}
}
