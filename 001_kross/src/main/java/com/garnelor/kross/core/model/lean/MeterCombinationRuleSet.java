package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Model of a meter specific filter that can include or exclude combinations.
 *
 * A FilterRule consists of a list of features with a subset of values. To
 * match the filter all conditions must be met. F.i. feature1 with value4
 * AND feature3 with values 1,2,3 AND feature4 with all possible values.
 *
 * Several filter rules can form a rule set.
 * A rule set can contain include rules and exclude rules.
 * Several include rules can be added.
 * Several exclude rules can be added.
 * A combination must match one include rule to be shown at all (at least one include rule must be added).
 * A combination must not match any exclude rule to be shown.
 * If no include filter has been added to a set, no combination can be shown.
 *
 */
public class MeterCombinationRuleSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Either list may be null, which counts as empty. The add methods create a list on first use.
     */
    protected List<MeterCombinationRule> includeRules;
    protected List<MeterCombinationRule> excludeRules;

    public List<MeterCombinationRule> getIncludeRules() {
        return includeRules;
    }

    public void setIncludeRules(List<MeterCombinationRule> includeRules) {
        this.includeRules = includeRules;
    }

    public List<MeterCombinationRule> getExcludeRules() {
        return excludeRules;
    }

    public void setExcludeRules(List<MeterCombinationRule> excludeRules) {
        this.excludeRules = excludeRules;
    }

    public void addIncludeRule(MeterCombinationRule includeRule) {
        if (includeRules == null) {
            includeRules = new ArrayList<>();
        }
        includeRules.add(includeRule);
    }

    public void addExcludeRule(MeterCombinationRule excludeRule) {
        if (excludeRules == null) {
            excludeRules = new ArrayList<>();
        }
        excludeRules.add(excludeRule);
    }

    /**
     * Apply all filter on this model.
     * The combination must match at least one include filter and no exclude filter to be valid.
     *
     * @param combination The model to check.
     * @return true if allowed, otherwise false.
     */
    public boolean isAllowed(MeterCombination combination) {
        /* Model fails if it is matching any of the exclude filter. */
        if (excludeRules != null) {
            // Exclude rules are checked first, so one exclude match outweighs any number of
            // include matches.
            for (MeterCombinationRule excludeRule : excludeRules) {
                if (excludeRule.matches(combination)) {
                    return false;
                }
            }
        }

        /* Model passes if it is matching at least one of the include filter combinations (OR concatenation). */
        if (includeRules != null) {
            // Include rules are combined with OR, while each rule combines its own feature
            // conditions with AND. With no include rules, whether the list is null or empty, the
            // result is always false.
            for (MeterCombinationRule includeRule : includeRules) {
                if (includeRule.matches(combination)) {
                    return true;
                }
            }
        }
        /* No combination passes if no include filter is set. */
        return false;
    }

    /*
     * apply all include rule on all possible combinations
     */
    public List<MeterCombination> getAllCombinations(Meter meter) {
        List<MeterCombination> combinations = new ArrayList<>();
        // With no include rules nothing can be shown, which is consistent with isAllowed.
        if (includeRules == null) {
            return combinations;
        }
        for (MeterCombinationRule includeRule : includeRules) {
            // The results of the include rules are concatenated as returned, and no duplicate
            // removal happens here. Each rule throws if it names a feature the meter lacks.
            combinations.addAll(includeRule.getAllCombinations(meter));
        }

        if (excludeRules != null) {
            /*
             * remove all excluded combinations
             */
            Iterator<MeterCombination> combinationsIterator = combinations.iterator();
            while (combinationsIterator.hasNext()) {
                MeterCombination combination = combinationsIterator.next();
                for (MeterCombinationRule excludeRule : excludeRules) {
                    if (excludeRule.matches(combination)) {
                        combinationsIterator.remove();
                        // One matching exclude rule is enough, so the remaining rules are skipped
                        // for this combination.
                        break;
                    }
                }
            }
        }

        return combinations;
    }

    public String toDebugString(int indentLevel) {
        StringBuilder sb = new StringBuilder();

        String indent = "";
        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }
        sb.append(indent);
        String original = super.toString();
        sb.append(original.substring(original.lastIndexOf('.') + 1));
        sb.append(":\n");

        indent += "\t";
        indentLevel++;

        sb.append(indent);
        sb.append("includeRules size=");
        sb.append(includeRules == null ? 0 : includeRules.size());
        sb.append(":\n");
        if (includeRules != null) {
            indent += "\t";
            indentLevel++;
            int itemIndex = 0;
            for (MeterCombinationRule item : includeRules) {
                sb.append(indent);
                sb.append("includeRules [");
                sb.append(itemIndex);
                sb.append("]:\n");
                if (item == null) {
                    sb.append(indent);
                    sb.append("null item");
                } else {
                    sb.append(item.toDebugString(indentLevel));
                }
                sb.append("\n");
                itemIndex++;
            }
            // Drops the tab that was added for the items, so the exclude header lines up with the
            // include header.
            indent = indent.substring(1);
            indentLevel--;
        }

        sb.append(indent);
        sb.append("excludeRules size=");
        sb.append(excludeRules == null ? 0 : excludeRules.size());
        sb.append(":\n");
        if (excludeRules != null) {
            indent += "\t";
            indentLevel++;
            int itemIndex = 0;
            for (MeterCombinationRule item : excludeRules) {
                sb.append(indent);
                sb.append("excludeRules [");
                sb.append(itemIndex);
                sb.append("]:\n");
                if (item == null) {
                    sb.append(indent);
                    sb.append("null item");
                } else {
                    sb.append(item.toDebugString(indentLevel));
                }
                sb.append("\n");
                itemIndex++;
            }
            indent = indent.substring(1);
            indentLevel--;
        }

        return sb.toString();
    }
}
