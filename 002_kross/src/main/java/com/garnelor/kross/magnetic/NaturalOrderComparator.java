/*
 * Orders strings so that whole-number strings sort numerically ahead of all other strings, which
 * sort lexicographically; nulls come first, then empty strings. The constructor ignores its parent
 * argument.
 */
package com.garnelor.kross.magnetic;

import java.util.Comparator;

final class NaturalOrderComparator
        implements Comparator
{

    NaturalOrderComparator(ChemicalResistanceDatabaseComposite parent)
    {
    }

    private static int compareNatural(String left, String right)
    {
        if ((left == null) && (right == null)) return 0;
        if ((left == null)) return -1;
        if (right == null) return 1;
        if ((left.isEmpty()) && (right.isEmpty())) return 0;
        if (left.isEmpty()) return -1;
        if (right.isEmpty()) return 1;

        Integer leftNum = null;
        Integer rightNum = null;

        // Only strings whose first character is a digit are parsed; text such as '10a', or a
        // number beyond int range, fails and stays null, so it sorts as text.
        if (Character.isDigit(left.charAt(0)))
        {
            try
            {
                leftNum = Integer.valueOf(left);
            } catch (Exception ignore)
            {
            }
        }

        if (Character.isDigit(right.charAt(0)))
        {
            try
            {
                rightNum = Integer.valueOf(right);
            } catch (Exception ignore)
            {
            }
        }

        // For example, '9' against '10' compares 9 with 10, so '9' comes first, although plain
        // compareTo would put '10' first; '5' against 'abc' returns -1.
        if ((leftNum != null))
        {
            if ((rightNum != null))
            {
                return leftNum.compareTo(rightNum);
            } else
            {
                return -1;
            }
        } else if ((rightNum != null))
        {
            return 1;
        } else
        {
            return left.compareTo(right);
        }
    }

    @Override
    public final int compare(Object left, Object right)
    {
        // Each argument is cast to String, so non-string elements throw ClassCastException.
        return compareNatural((String) left, (String) right);
    }
}
