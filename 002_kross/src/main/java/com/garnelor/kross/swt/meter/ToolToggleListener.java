/*
 * Toggles the detail page for the tool whose ServiceDescriptor is stored on the button under
 * toolDescriptor. The choice is recorded in the page's toolClass and toolSelected fields.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ServiceDescriptor;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ToolToggleListener
  implements Listener
{
  private FluidPage host;
  
  ToolToggleListener(FluidPage pParent)
  {
    this.host = pParent;
  }
  
  @Override
  public final void handleEvent(Event event)
  {
    Button widget = (Button)event.widget;
    boolean selection = widget.getSelection();
    Class toolType = ((ServiceDescriptor)widget.getData("toolDescriptor")).getType();
    // Pressing the button while that tool's page is already shown undoes the press, so the detail
    // page is closed with null instead of being reopened.
    if ((selection) && (toolType.isInstance(this.host.application.getDetailPage())))
    {
      selection = false;
      widget.setSelection(false);
    }
    this.host.application.showDetailPage(selection ? toolType : null);
    this.host.toolClass = (selection ? toolType : null);
    this.host.toolSelected = selection;
  }
}
