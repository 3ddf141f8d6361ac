package com.garnelor.kross.sizing;

/**
 * SizingLevel tells whether a result was calculated from the minimal, nominal or maximal input.
 */
public enum SizingLevel {
    /** this is a result calculated from the minimal input. */
    minimal,
    /** this is a result calculated from the nominal input. */
    nominal,
    /** this is a result calculated from the maximal input. */
    maximal
}
