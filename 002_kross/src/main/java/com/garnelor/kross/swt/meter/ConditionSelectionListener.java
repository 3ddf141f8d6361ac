/*
 * Handles the choice of an anchor value for one list parameter. It stores the pair's second member
 * in the meter parameter map under the parameter's name. It then walks every supported meter and
 * shows or hides the variables whose label equals that name. Clearing the selection removes the
 * stored parameter and leaves visibility unchanged.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.ListResult;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.ResultBase;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.util.AnchorPair;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class ConditionSelectionListener
  implements ISelectionChangedListener
{
  private FluidPage host;
  private ListResult parameter;
  
  ConditionSelectionListener(FluidPage pParent, ListResult parameter)
  {
    this.host = pParent;
    this.parameter = parameter;
  }
  
  @Override
  public final void selectionChanged(SelectionChangedEvent event)
  {
    // Work goes on only while the page reports isUpdating(); otherwise the event is logged with
    // the page's updateDepth and dropped.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    AnchorPair selectedAnchor = null;
    StructuredSelection selection = (StructuredSelection)event.getSelection();
    if ((selection != null) && (!selection.isEmpty())) {
      selectedAnchor = (AnchorPair)selection.getFirstElement();
    }
    // An empty selection only removes the parameter entry; no meter is visited.
    if (selectedAnchor == null)
    {
      Object existingParameter = this.host.application.getMeterParameters().get(this.parameter.getName());
      if (existingParameter != null) {
        this.host.application.getMeterParameters().remove(this.parameter.getName());
      }
      return;
    }
    this.host.application.getMeterParameters().put(this.parameter.getName(), selectedAnchor.second);
    List<String> meterNames = this.host.application.getSupportedMeters();
    for (String name : meterNames)
    {
      Meter meter;
      try
      {
        // A failed meter lookup goes to the controller together with the fluid state. It ends the
        // whole loop, so the meters after it keep their earlier visibility.
        meter = this.host.application.getController().getMeasuringDevice().getMeter(name);
      }
      catch (StatusException e)
      {
        this.host.application.getController().handleStatus(e, this.host.application.getFluidState());
        
        return;
      }
      // Meters without variables have nothing to show or hide.
      if ((meter.getVariables() == null) || (meter.getVariables().isEmpty())) {
        continue;
      }
      List<ResultBase> vec = meter.getVariables();
      for (ResultBase fieldDescriptor : vec) {
        if ((fieldDescriptor.getLabel() != null) && (fieldDescriptor.getLabel().equals(this.parameter.getName())))
        {
          // A variable whose attributes hold an entry for the chosen value is hidden; one without
          // such an entry is shown. For example, a chosen value v hides every matching variable
          // whose attributes contain v.
          Object match = fieldDescriptor.getAttributes().get(selectedAnchor.second);
          if (match == null)
          {
            this.host.setParameterVisible(fieldDescriptor.getName(), true);
            continue;
          }
          this.host.setParameterVisible(fieldDescriptor.getName(), false);
        }
      }
    }
  }
}
