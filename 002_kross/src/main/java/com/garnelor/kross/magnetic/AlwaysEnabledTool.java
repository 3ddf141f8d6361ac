/*
 * A radio-button tool whose isPassive always returns true; its constructor ignores the parent
 * argument.
 */
package com.garnelor.kross.magnetic;

import com.garnelor.kross.swt.widgets.RadioButtons;

final class AlwaysEnabledTool extends RadioButtons
{
    AlwaysEnabledTool(MagneticPrinciple parent)
    {
    }

    @Override
    public final boolean isPassive()
    {
        return true;
    }
}
