/*
 * Label provider for AnchorPair elements. It shows the current text of the pair's first member,
 * which it casts to LanguageResource; any other element gets the default LabelProvider text.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.util.AnchorPair;

import org.eclipse.jface.viewers.LabelProvider;

final class AnchorPairLabelProvider
  extends LabelProvider
{
  AnchorPairLabelProvider(FluidPage owner) {}
  
  @Override
  public final String getText(Object element)
  {
    if ((element instanceof AnchorPair))
    {
      AnchorPair pair = (AnchorPair)element;
      
      return (String)((LanguageResource)pair.first).getCurrentResource();
    }
    return super.getText(element);
  }
}
