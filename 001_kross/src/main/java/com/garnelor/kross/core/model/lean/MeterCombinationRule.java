package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 *
 * Model of a meter specific filter that can include or exclude combinations.
 *
 * A FilterRule consists of a list of features with a subset of values.
 * To match the filter all conditions must be met.
 * F.i. feature1 with value4 AND feature3 with values 1,2,3 AND feature4 with all possible values.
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
public class MeterCombinationRule implements Serializable {

    private static final long serialVersionUID = 1L;

    protected long id;
    protected String meterId;
    /**
     * Keyed by feature id. A feature without an entry is unrestricted, both when enumerating
     * combinations and when matching them.
     */
    protected Map<String, MeterFeatureValueRange> valuesPerFeature;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public Map<String, MeterFeatureValueRange> getValuesPerFeature() {
        return valuesPerFeature;
    }

    public void setValuesPerFeature(Map<String, MeterFeatureValueRange> valuesPerFeature) {
        this.valuesPerFeature = valuesPerFeature;
    }

    /*
     * get all possible combinations of the specified meter of this rule
     */
    public List<MeterCombination> getAllCombinations(Meter meter) {
        /* ensure all features exist in parent meter */
        for (Entry<String, MeterFeatureValueRange> entry : valuesPerFeature.entrySet()) {
            String featureId = entry.getKey();
            // Every feature named by this rule must exist on the meter. An unknown id fails here
            // instead of being ignored silently.
            MeterFeature feature = meter.getFeature(featureId);
            if (feature == null) {
                throw new IllegalArgumentException("meterId " + meter.getId() + " has no featureId " + featureId);
            }
        }

        List<FeatureCanHaveValues> featuresCanHaveValues = new ArrayList<>();
        // There is one entry for each possible feature of the meter, in the meter's order.
        // Features this rule does not name contribute all their values. Example: with A {1,2} and
        // B {5,6,7}, and a rule restricting A to {2}, the result is A=2 with B=5, 6 and 7, i.e. 3
        // combinations.
        for (MeterFeature meterFeature : meter.getPossibleFeatures()) {

            MeterFeatureValueRange valueRange = this.valuesPerFeature.get(meterFeature.getId());
            FeatureCanHaveValues featureCanHaveValues = new FeatureCanHaveValues();
            featureCanHaveValues.featureId = meterFeature.getId();
            // A null range, or a range whose list is null, gives every possible value of the
            // feature.
            featureCanHaveValues.valueIds = meterFeature.getAllowedValueIds(valueRange);
            featuresCanHaveValues.add(featureCanHaveValues);
        }

        MeterCombination baseCombination = new MeterCombination(meter);
        return getCombinations(baseCombination, featuresCanHaveValues);
    }

    /*
     * recursively build all possible combinations of possible features and values
     */
    protected List<MeterCombination> getCombinations(MeterCombination baseCombination, List<FeatureCanHaveValues> featuresCanHaveValues) {
        // Returns null only for an empty input. The recursion itself never reaches this, because
        // it stops once a single feature is left.
        if (featuresCanHaveValues == null || featuresCanHaveValues.isEmpty()) {
            return null;
        }
        List<MeterCombination> combinations = new ArrayList<>();
        // Builds the cartesian product: each value of the first feature is paired with every
        // combination of the remaining features. A feature with no allowed values makes the whole
        // product empty.
        for (Long valueId : featuresCanHaveValues.get(0).valueIds) {
            MeterCombination combination = new MeterCombination(baseCombination);
            combination.setFeatureValueId(featuresCanHaveValues.get(0).featureId, valueId);

            if (featuresCanHaveValues.size() > 1) {
                // subList is a view of the same list, so each recursion step narrows the list
                // without copying it.
                combinations.addAll(getCombinations(combination, featuresCanHaveValues.subList(1, featuresCanHaveValues.size())));
            } else {
                combinations.add(combination);
            }
        }
        return combinations;
    }

    /*
     * returns true if the combination matches this rule
     */
    public boolean matches(MeterCombination combination) {
        // Values that are not set in the combination are skipped, and so are features this rule
        // does not restrict. Only a set value outside a restricted range makes the match fail, so
        // an empty combination matches every rule.
        for (Entry<String, Long> entry : combination.getFeatureHasValue().entrySet()) {
            String featureId = entry.getKey();
            Long valueId = entry.getValue();

            if (valueId == null) {
                continue;
            }

            MeterFeatureValueRange valueRange = valuesPerFeature.get(featureId);
            if (valueRange != null && !valueRange.isAllowed(valueId)) {
                return false;
            }

        }
        return true;
    }

    /* Helper class */
    protected class FeatureCanHaveValues implements Serializable {

        private static final long serialVersionUID = 1L;

        protected String featureId;
        protected List<Long> valueIds;
    }

    public String toDebugString(int indentLevel) {
        StringBuilder sb = new StringBuilder();

        String indent = "";
        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }
        sb.append(indent);
        // Object.toString gives "fully.qualified.Name@hash". Cutting after the last '.' keeps
        // "MeterCombinationRule@hash".
        String original = super.toString();
        sb.append(original.substring(original.lastIndexOf('.') + 1));
        sb.append(":\n");

        indent += "\t";
        indentLevel++;

        sb.append(indent);
        sb.append("id=");
        sb.append(id);

        sb.append("\n");
        sb.append(indent);
        sb.append("meterId=");
        sb.append(meterId);

        sb.append("\n");
        sb.append(indent);
        sb.append("valuesPerFeature size=");
        sb.append(valuesPerFeature == null ? 0 : valuesPerFeature.size());
        sb.append(":\n");
        indent += "\t";
        indentLevel++;
        if (valuesPerFeature != null) {
            int itemIndex = 0;
            for (Entry<String, MeterFeatureValueRange> entry : valuesPerFeature.entrySet()) {
                String key = entry.getKey();
                MeterFeatureValueRange value = entry.getValue();

                sb.append(indent);
                sb.append("feature[");
                sb.append(itemIndex);
                sb.append("]\n\t");
                sb.append(indent);
                sb.append(key);
                sb.append("\n");
                sb.append(indent);
                sb.append("value[");
                sb.append(itemIndex);
                sb.append("]\n");
                sb.append(value.toDebugString(indentLevel + 1));
                sb.append("\n");

                itemIndex++;
            }
        }

        return sb.toString();
    }
}
