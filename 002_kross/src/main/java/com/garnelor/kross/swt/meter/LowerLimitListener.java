/*
 * Value handler for the lower bound of the flow range. It replaces the flow state's range with a
 * new Range whose minimum is the entered value.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.swt.controls.ValueUpdateHandler;

import org.eclipse.swt.widgets.Control;

final class LowerLimitListener
  implements ValueUpdateHandler
{
  private FluidPage host;
  
  LowerLimitListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void onValueChanged(Double pValue, Control pSource)
  {
    // Changes made while isUpdating() is false are logged and discarded.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    
    FlowDefinition flowState = this.host.application.getFlowState();
    
    Range range = flowState.getFlowRange();
    
    // The old maximum is kept. For example, a range of (2, 50) with an entry of 5 gives (5, 50);
    // with no range yet, an entry of 5 gives (5, null).
    if (range != null)
    {
      flowState.setFlowRange(new Range(pValue, range.getMax()));
      
      return;
    }
    
    flowState.setFlowRange(new Range(pValue, null));
  }
}
