/*
 * Callbacks for when a physical attribute type is selected, when the selection is cleared, and
 * when it changes.
 */
package com.garnelor.kross.event;

import com.garnelor.kross.core.types.PhysicalAttributeType;

public interface PhysicalAttributeListener
{
    
    void onAttributeSelected(final PhysicalAttributeType type);
    
    void onCleared();
    
    void onChanged();

}
