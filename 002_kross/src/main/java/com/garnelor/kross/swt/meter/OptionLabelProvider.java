/*
 * Labels catalog items by the current text of their effective unit, or by the item name when no
 * unit is set; every element must be a CatalogItem.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.CatalogItem;

import org.eclipse.jface.viewers.LabelProvider;

final class OptionLabelProvider
  extends LabelProvider
{
  OptionLabelProvider(FluidPage owner) {}
  
  @Override
  public final String getText(Object element)
  {
    CatalogItem item = (CatalogItem)element;
    if (item.getEffectiveUnit() != null) {
      return (String)item.getEffectiveUnit().getCurrentResource();
    }
    return item.getName();
  }
}
