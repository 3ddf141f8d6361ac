package com.garnelor.kross.event;

import com.garnelor.kross.core.model.lean.SizingResult;

/**
 * Interface to provide the current sizing result.
 */
public interface SizingProvider {
    
    /**
     * Provides the current sizing result.
     * 
     * @return the current result
     */
    public SizingResult getSizing();
}
