/*
 * Applies a chosen norm condition type to the flow state, building the NormCondition with the
 * controller's unit converter. It then rebuilds the page's norm condition controls.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.NormConditionType;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class NormConditionSelectionListener
  implements ISelectionChangedListener
{
  private FluidPage host;
  
  NormConditionSelectionListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void selectionChanged(SelectionChangedEvent event)
  {
    // The event is handled only while the page reports isUpdating(); otherwise it is logged and
    // dropped.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    
    if ((event.getSelection() instanceof StructuredSelection))
    {
      StructuredSelection selection = (StructuredSelection)event.getSelection();
      
      NormConditionType value = (NormConditionType)selection.getFirstElement();
      // An empty selection keeps the current norm condition.
      if (value == null) {
        return;
      }
      try
      {
        FlowDefinition flowState = this.host.application.getFlowState();
        
        flowState.setNormCondition(new NormCondition(value, this.host.application.getController().getUnitConverter()));
      }
      catch (StatusException e)
      {
        // If building the condition fails, the error goes to the controller and the controls are
        // left as they were.
        this.host.application.getController().handleStatus(e, this.host.application.getFluidState());
        
        return;
      }
      // The old controls are disposed before new ones are created in normConditionsGroup. Label
      // alignment and the scroll size come after creation, because both depend on the new
      // controls.
      this.host.disposeControls();
      
      this.host.createNormControls(this.host.normConditionsGroup, true);
      
      this.host.alignLabelWidths();
      this.host.updateScrollSize();
    }
  }
}
