/*
 * Shows FatUnit elements by their name and gives any other element the default LabelProvider text.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.wrapper.FatUnit;

import org.eclipse.jface.viewers.LabelProvider;

final class UnitComboLabelProvider
  extends LabelProvider
{
  UnitComboLabelProvider(FluidPage owner) {}
  
  @Override
  public final String getText(Object element)
  {
    if ((element instanceof FatUnit)) {
      return ((FatUnit)element).getName();
    }
    return super.getText(element);
  }
}
