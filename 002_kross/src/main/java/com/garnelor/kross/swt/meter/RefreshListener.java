/*
 * SWT listener that answers each event it receives by recomputing the page's scroll size.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RefreshListener
  implements Listener
{
  private FluidPage host;
  
  RefreshListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void handleEvent(Event event)
  {
    this.host.updateScrollSize();
  }
}
