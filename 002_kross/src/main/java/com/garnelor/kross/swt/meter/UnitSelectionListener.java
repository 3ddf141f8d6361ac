/*
 * Applies the unit chosen in a viewer to the nominal flow's physical attribute in the flow state,
 * then refreshes all application views.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.core.model.wrapper.FatUnit;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class UnitSelectionListener
  implements ISelectionChangedListener
{
  private FluidPage host;
  
  UnitSelectionListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void selectionChanged(SelectionChangedEvent event)
  {
    // The change is applied only while the page reports isUpdating(); otherwise it is logged and
    // skipped.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    
    if ((event.getSelection() instanceof StructuredSelection))
    {
      StructuredSelection selection = (StructuredSelection)event.getSelection();
      FlowDefinition flowState = this.host.application.getFlowState();
      
      FatUnit unit = (FatUnit)selection.getFirstElement();
      // An empty selection sets the unit to null. Selections that are not a StructuredSelection
      // are skipped entirely, with no refresh.
      flowState.getNominalFlow().getPhysicalAttribute().setUnit(unit == null ? null : unit.getUnit());
      
      this.host.application.refreshAll();
    }
  }
}
