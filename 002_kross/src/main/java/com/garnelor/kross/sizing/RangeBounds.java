package com.garnelor.kross.sizing;

import com.garnelor.kross.core.Range;

import java.io.Serializable;

/**
 * RangeBounds holds a Range together with its enabled and strict flags.
 */
public final class RangeBounds implements Serializable {

    public RangeBounds(Range range, boolean enabled, boolean strict) {
        this.range = range;
        this.enabled = enabled;
        this.strict = strict;
    }

    /**
     * Set once in the constructor; the class offers no way to change them.
     */
    final Range range;
    final boolean enabled;
    final boolean strict;
}
