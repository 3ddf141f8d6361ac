/*
 * Records the nominal flow value typed by the user in the flow state and refreshes all views.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.swt.controls.ValueUpdateHandler;

import org.eclipse.swt.widgets.Control;

final class ValueListener
  implements ValueUpdateHandler
{
  private FluidPage host;
  
  ValueListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void onValueChanged(Double pValue, Control pSource)
  {
    // Values arriving while isUpdating() is false are logged and ignored.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    
    FlowDefinition flowState = this.host.application.getFlowState();
    // A cleared field marks the nominal flow uninitialized but keeps the old number. A number such
    // as 3.5 is stored and marked entered.
    if (pValue == null)
    {
      flowState.getNominalFlow().setCalculationState(CalculationState.uninitialized);
    }
    else
    {
      flowState.getNominalFlow().getPhysicalAttribute().setValue(pValue.doubleValue());
      flowState.getNominalFlow().setCalculationState(CalculationState.entered);
    }
    
    // The refresh runs in both cases, so the views see the new state.
    this.host.application.refreshAll();
  }
}
