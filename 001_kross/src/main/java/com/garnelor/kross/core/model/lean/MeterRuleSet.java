/*
 * Groups MeterRule objects into include and exclude lists and answers two questions about a
 * component's feature values: whether one MeterCombination is allowed, and which combinations the
 * rules generate in total. In both, exclude rules override include rules: a combination must match
 * at least one include rule and no exclude rule. Each list stays null until the first rule of its
 * kind is added, and the methods treat a null list as empty.
 */
package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MeterRuleSet implements Serializable
{
    /**
     * Created by addIncludeRule on first use; while null, isAllowed always returns false and
     * collectCombinations returns an empty list.
     */
    private List includeRules;
    private List excludeRules;

    public final void addIncludeRule(final MeterRule rule)
    {
        if (includeRules == null)
        {
            includeRules = new ArrayList();
        }
        // Rules are appended in call order; duplicates and null are not rejected, and a null rule
        // would throw NullPointerException in isAllowed or collectCombinations once reached.
        includeRules.add(rule);
    }

    public final void addExcludeRule(final MeterRule rule)
    {
        if (excludeRules == null)
        {
            excludeRules = new ArrayList();
        }
        excludeRules.add(rule);
    }

    /**
     * @param comb check if this set of values are allowed
     * @return true if the feature values match: they are in an include rule and not in an exclude rule.
     */
    public final boolean isAllowed(final MeterCombination comb)
    {
        // Excludes are checked first so they win over includes. MeterRule.matches skips features
        // whose value is null or that have no range in the rule. With an exclude rule A:[1] and an
        // include rule without ranges, {A=1,B=3} is refused. {A=2,B=3} passes the exclude and
        // matches the include, so it is allowed.
        if (excludeRules != null)
        {
            Iterator it = excludeRules.iterator();
            while (it.hasNext())
            {
                MeterRule rule = (MeterRule) it.next();
                if (rule.matches(comb))
                {
                    return false;
                }
            }
        }
        if (includeRules != null)
        {
            Iterator it = includeRules.iterator();
            while (it.hasNext())
            {
                MeterRule rule = (MeterRule) it.next();
                if (rule.matches(comb))
                {
                    return true;
                }
            }
        }
        // Reached when no include rule matches or none exist.
        return false;
    }

    /**
     * build up a list of all combinations that are from these rules. result size might be big!
     */
    public final List collectCombinations(final ComponentDefinition comp)
    {
        List result = new ArrayList();
        if (includeRules == null)
        {
            return result;
        }

        Iterator it = includeRules.iterator();
        while (it.hasNext())
        {
            MeterRule rule = (MeterRule) it.next();
            // Each include rule expands to the cross product of its allowed ids over all features
            // of comp; three features with two allowed ids each give 8 combinations. Lists of
            // several rules are concatenated without removing duplicates. A rule naming a feature
            // comp lacks throws IllegalArgumentException.
            result.addAll(rule.getCombinations(comp));
        }

        // remove combinations that apply to exclude rules
        if (excludeRules != null)
        {
            // Filters into a fresh list instead of removing while iterating, so survivors keep
            // their include order.
            List r = result;
            result = new ArrayList();
            Iterator rIt = r.iterator();
            while (rIt.hasNext())
            {
                MeterCombination comb = (MeterCombination) rIt.next();
                boolean matchesAnyExclude = false;

                Iterator excl = excludeRules.iterator();
                while (excl.hasNext())
                {
                    MeterRule rule = (MeterRule) excl.next();
                    if (rule.matches(comb))
                    {
                        matchesAnyExclude = true;
                        break;
                    }
                }
                if (!matchesAnyExclude)
                {
                    result.add(comb);
                }
            }
        }
        return result;
    }

    public final String describe(int indent)
    {
        String indentStr = "";
        for (int i = 0; i < indent; i++)
        {
            indentStr += "\t";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(indentStr);
        String s = super.toString();
        sb.append(s.substring(s.lastIndexOf('.') + 1));
        sb.append(":\n");
        indentStr += "\t";
        indent++;
        sb.append(indentStr);
        sb.append("includeRules size=");
        sb.append(includeRules == null ? 0 : includeRules.size());
        sb.append(":\n");
        if (includeRules != null)
        {
            indentStr += "\t";
            indent++;
            int i = 0;
            Iterator iterator = includeRules.iterator();
            while (iterator.hasNext())
            {
                MeterRule item = (MeterRule) iterator.next();
                sb.append(indentStr);
                sb.append("includeRules [");
                sb.append(i);
                sb.append("]:\n");
                if (item == null)
                {
                    sb.append(indentStr);
                    sb.append("null item");
                }
                else
                {
                    sb.append(item.describe(indent));
                }
                sb.append("\n");

                i++;
            }
            // Drops the tab added for the list items so the excludeRules header lines up with the
            // includeRules header.
            indentStr = indentStr.substring(1); // removes the last
            indent--;
        }
        sb.append(indentStr);
        sb.append("excludeRules size=");
        sb.append(excludeRules == null ? 0 : excludeRules.size());
        sb.append(":\n");
        if (excludeRules != null)
        {
            indentStr += "\t";
            indent++;
            int i = 0;
            Iterator iterator = excludeRules.iterator();
            while (iterator.hasNext())
            {
                MeterRule item = (MeterRule) iterator.next();
                sb.append(indentStr);
                sb.append("excludeRules [");
                sb.append(i);
                sb.append("]:\n");
                if (item == null)
                {
                    sb.append(indentStr);
                    sb.append("null item");
                }
                else
                {
                    sb.append(item.describe(indent));
                }
                sb.append("\n");
                i++;
            }
            indentStr = indentStr.substring(1); // removes the last
            indent--;
        }
        return sb.toString();
    }
}
