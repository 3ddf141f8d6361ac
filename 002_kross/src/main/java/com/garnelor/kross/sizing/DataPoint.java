package com.garnelor.kross.sizing;

/**
 * This is a simple model class for a trio of doubles. Can be 2 lookups and a result value in lookup tables.
 */
public final class DataPoint
{
    protected DataPoint() {}
    /**
     * Package-private fields filled directly by the lookup tables; value stays 0 until set.
     */
    double a, b;
    double value;
}
