/*
 * Records the item picked in a catalog combo in the application's meter feature map. The map key
 * is the combo's data under meterFeatureId.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.CatalogItem;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;

final class ComboSelectionListener
  implements ISelectionChangedListener
{
  private ComboViewer viewer;
  private FluidPage host;
  private CatalogItem option;
  
  ComboSelectionListener(FluidPage pParent, ComboViewer viewer, CatalogItem option)
  {
    this.host = pParent;
    this.viewer = viewer;
    // The option given here acts as the neutral choice: when it is picked, the stored entry is
    // removed.
    this.option = option;
  }
  
  @Override
  public final void selectionChanged(SelectionChangedEvent event)
  {
    StructuredSelection selection = (StructuredSelection)event.getSelection();
    CatalogItem item = (CatalogItem)selection.getFirstElement();
    Combo combo = this.viewer.getCombo();
    // Items are matched by id. For example, with an option id of 0, picking id 7 stores
    // meterFeatureId -> 7, and picking id 0 again removes the key.
    if (item.getId() != this.option.getId()) {
      this.host.application.getMeterFeatures().put((String)combo.getData("meterFeatureId"), Long.valueOf(item.getId()));
    } else {
      this.host.application.getMeterFeatures().remove(combo.getData("meterFeatureId"));
    }
  }
}
