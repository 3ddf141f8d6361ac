/*
 * Label provider that shows NormConditionType elements by the display name NormCondition gives
 * them; other elements get the default LabelProvider text.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.types.NormConditionType;

import org.eclipse.jface.viewers.LabelProvider;

final class NormConditionLabelProvider
  extends LabelProvider
{
  NormConditionLabelProvider(FluidPage owner) {}
  
  @Override
  public final String getText(Object element)
  {
    if ((element instanceof NormConditionType))
    {
      NormConditionType value = (NormConditionType)element;
      
      return NormCondition.displayName(value);
    }
    return super.getText(element);
  }
}
