/*
 * Value handler for the upper bound of the flow range. It replaces the flow state's range with a
 * new Range whose maximum is the entered value.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.swt.controls.ValueUpdateHandler;

import org.eclipse.swt.widgets.Control;

final class UpperLimitListener
  implements ValueUpdateHandler
{
  private FluidPage host;
  
  UpperLimitListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void onValueChanged(Double pValue, Control pSource)
  {
    // Edits made while isUpdating() is false are logged and dropped.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    
    FlowDefinition flowState = this.host.application.getFlowState();
    
    Range range = flowState.getFlowRange();
    
    // The old minimum is kept. For example, a range of (2, 50) with an entry of 80 gives (2, 80);
    // with no range yet, it gives (null, 80).
    if (range != null)
    {
      flowState.setFlowRange(new Range(range.getMin(), pValue));
      
      return;
    }
    
    flowState.setFlowRange(new Range(null, pValue));
  }
}
