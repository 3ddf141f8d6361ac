/*
 * Applies a newly chosen fluid type. It selects the fluid in the application, then rebuilds the
 * page in a fixed order: norm condition, working fluid, compatible flow types, a model update with
 * those flow types, and a refresh of all views.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.FluidType;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class FluidSelectionListener
  implements ISelectionChangedListener
{
  private FluidPage host;
  
  FluidSelectionListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void selectionChanged(SelectionChangedEvent pEvent)
  {
    // Nothing happens unless the page reports isUpdating(); the dropped event is logged.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    
    FluidModel fluidModel = this.host.application.getFluidState();
    
    FluidType selected = null;
    
    IStructuredSelection selection = (IStructuredSelection)pEvent.getSelection();
    if ((selection != null) && (!selection.isEmpty())) {
      selected = (FluidType)selection.getFirstElement();
    }
    // Choosing the type the fluid already has leaves the page untouched.
    if (selected == fluidModel.getFluid().getFluidType()) {
      return;
    }
    try
    {
      this.host.application.getController().getConfiguration().getBoolean(PageFluidKeys.TRIPLE_FLOW).booleanValue();
      
      this.host.application.getController().getMeasuringDevice().supportsFluid(fluidModel.getFluid());
      this.host.application.selectFluid(selected, true);
      this.host.application.getController().getMeasuringDevice().supportsFluid(fluidModel.getFluid());
      // The order matters here: updateFlowTypes returns the list that updateFromModel needs, and
      // refreshAll comes last so the views see the rebuilt state.
      this.host.ensureNormCondition();
      this.host.updateWorkingFluid();
      List compatibleFlowTypeList = this.host.updateFlowTypes();
      this.host.updateFromModel(false, true, false, compatibleFlowTypeList);
      this.host.application.refreshAll();
    }
    catch (StatusException e)
    {
      // A StatusException at any step skips the remaining steps and goes to the controller
      // together with the fluid model.
      this.host.application.getController().handleStatus(e, fluidModel);
      
      return;
    }
  }
}
