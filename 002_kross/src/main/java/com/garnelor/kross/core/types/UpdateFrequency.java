/*
 * Enumerates three update schedules: manual, at every start, or daily.
 */
package com.garnelor.kross.core.types;

public enum UpdateFrequency {
	manually, everyStart, daily;
}
