package com.garnelor.kross.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * containing all context information of an event<br>
 * values are stored by id in a map
 */
public final class EventContext
    implements Serializable
{
    // attributes ====================================================================================

    private EventType type;

    /**
     * Values are keyed by id. getValue returns null both for a missing id and for a stored null.
     * Stored values must be serializable for the context to serialize.
     */
    private Map values;

    // implementation ================================================================================

    /**
     * @param type
     *            the event type
     */
    public EventContext(final EventType type)
    {
        this.type = type;
        this.values = new HashMap();
    }

    public final EventType getType()
    {
        return this.type;
    }

    public final Object getValue(final String id)
    {
        return this.values.get(id);
    }

    /**
     * sets a value<br>
     * returns this instance so that calls can be chained
     * 
     * @param id
     * @param value
     *            the value to store
     * 
     * @return this instance, so you can add another value if you want to
     */
    public final EventContext putValue(final String id, final Object value)
    {
        // A second put with the same id replaces the earlier value.
        this.values.put(id, value);

        return this;
    }
}
