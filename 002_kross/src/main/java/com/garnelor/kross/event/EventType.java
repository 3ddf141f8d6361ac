package com.garnelor.kross.event;

/**
 * Serialized enums are read back by constant name, so renaming a constant breaks stored
 * EventContext data.
 */
public enum EventType
{

    /**
     * new file
     */
    fileNew,

    /**
     * file loaded
     */
    fileLoaded,

    /**
     * file saved
     */
    fileSaved,
    
    /**
     * exit application
     */
    exitApplication, 
    
    /**
     * set page
     */
    setPage

}
