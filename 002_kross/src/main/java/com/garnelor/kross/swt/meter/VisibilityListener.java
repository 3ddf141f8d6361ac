/*
 * On each refresh, shows or hides the norm conditions group according to showsNormConditions for
 * the current fluid and flow state. It builds the group's controls the first time the group is
 * shown, then recalculates density.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.controls.RefreshListener;

import org.eclipse.swt.layout.GridData;

final class VisibilityListener
  implements RefreshListener
{
  private FluidPage host;
  
  VisibilityListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void refresh()
  {
    boolean tempVisible = this.host.showsNormConditions(this.host.application.getFluidState(), this.host.application.getFlowState());
    // Layout changes only when visibility changes. A hidden group is excluded from the grid and
    // the flow group spans 2 columns; a shown group leaves the flow group 1 column.
    if (this.host.normConditionsGroup.isVisible() != tempVisible)
    {
      this.host.normConditionsGroup.setVisible(tempVisible);
      
      ((GridData)this.host.normConditionsGroup.getLayoutData()).exclude = (!tempVisible);
      
      ((GridData)this.host.flowGroup.getLayoutData()).horizontalSpan = (tempVisible ? 1 : 2);
      
      this.host.updateScrollSize();
    }
    // Creates the group's norm controls when the group is visible and the controls are not yet
    // marked ready.
    if ((tempVisible) && (!this.host.controlsReady))
    {
      this.host.createNormControls(this.host.normConditionsGroup, false);
      
      this.host.alignLabelWidths();
      this.host.updateScrollSize();
    }
    // Density is recalculated on every refresh, whether or not visibility changed.
    this.host.recalculateDensity();
  }
}
