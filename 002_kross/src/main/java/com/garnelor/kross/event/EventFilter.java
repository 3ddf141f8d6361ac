package com.garnelor.kross.event;

/**
 * filter for events
 * 
 */
public interface EventFilter
{
    // implementation ================================================================================

    /**
     * decides whether an event should be accepted
     * 
     * @return true if event is accepted 
     */
    boolean accept(final EventContext context);
    
    
}
