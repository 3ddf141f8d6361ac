package com.garnelor.kross.core.util;

import java.util.Comparator;

public class DoubleComparator implements Comparator<Double> {

	protected final double maxDeviation;

	/**
	 * Absolute tolerance, the same for every magnitude.
	 */
	public DoubleComparator(double _maxDeviation) {
		maxDeviation = _maxDeviation;
	}

	/**
	 * Compare two double values with a small deviation.
	 * This is close to the double.compareTo method, expect
	 * for the fact, that two values which differ less
	 * than the deviation, are treated as equal.
	 *
	 * @return 1 if the first number is greater than the second (o1 > o2).
	 *         0 if the first number is equal to the second (o1 ==o2).
	 *        -1 if the first number is smaller than the second (o1 < o2).
	 *
	 * @param o1 the first Double to compare.
	 * @param o2 the second Double to compare.
	 */
	@Override
	public int compare(Double o1, Double o2) {
		// Tolerance equality is not transitive. With tolerance 1, 0 equals 0.6 and 0.6 equals 1.2,
		// but 0 is less than 1.2.
		return compareWithTolerance(o1, o2, maxDeviation);
	}

	public static int compareWithTolerance(Double o1, Double o2, double maxDeviation) {
		// null sorts before every number. Two nulls are equal.
		if (o1 == null && o2 == null) return 0;
		if (o1 == null) return -1;
		if (o2 == null) return 1;
		double delta = o1 - o2;
		// The boundary is inclusive: a difference exactly equal to maxDeviation counts as equal.
		if (Math.abs(delta) <= maxDeviation) return 0;
		return o1.compareTo(o2);
	}

	/**
	 * Checks with a tolerance if o1 is greater than (>) o2.
	 * (returns false, if o1 might be equal)
	 * @param o1
	 * @param o2
	 * @param maxDeviation
	 * @return true if o1 is definitly greater than o2.
	 */
	public static boolean isGreaterThanWithTolerance(Double o1, Double o2, double maxDeviation) {
		// A null o1 is never greater. A null o2 counts as smaller than any number.
		if (o1 == null) return false;
		if (o2 == null) return true;
		double delta = o1 - o2;
		if (Math.abs(delta) <= maxDeviation) return false;
		if (delta > 0) return true;
		return false;
	}

	/**
	 * Checks with a tolerance if o1 is definitely smaller than (<) o2.
	 * @param o1
	 * @param o2
	 * @param maxDeviation
	 * @return true if o1 is definitely smaller than o2, false if o2 might be equal.
	 */
	public static boolean isSmallerThanWithTolerance(Double o1, Double o2, double maxDeviation) {
		// Mirrors compareWithTolerance: null counts as smaller than any number.
		if (o1 == null && o2 == null) return false;
		if (o1 == null) return true;
		if (o2 == null) return false;
		double delta = o1 - o2;
		if (Math.abs(delta) <= maxDeviation) return false;
		if (delta < 0) return true;
		return false;
	}
}
