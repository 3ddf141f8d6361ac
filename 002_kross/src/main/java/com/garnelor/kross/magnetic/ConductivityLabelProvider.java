/*
 * Labels conductivity list items: a ConductivityData shows its name, and any other element falls
 * back to JFace's default text.
 */
package com.garnelor.kross.magnetic;

import org.eclipse.jface.viewers.LabelProvider;

final class ConductivityLabelProvider
        extends LabelProvider
{
    ConductivityLabelProvider(ConductivityDatabaseComposite owner)
    {
    }

    @Override
    public final String getText(Object element)
    {
        if ((element instanceof ConductivityData))
        {
            return ((ConductivityData) element).name;
        } else
        {
            return super.getText(element);
        }
    }
}
