package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Restricts some features of a component to listed value ids. Features with no entry in
 * valuesPerFeature are left unrestricted.
 */
public final class MeterRule implements Serializable {
	private String meterId;
	private Map valuesPerFeature;

	public final void setMeterId(String meterId) {
		this.meterId = meterId;
	}

	public final Map getValuesPerFeature() {
		return valuesPerFeature;
	}

	public final void setValuesPerFeature(Map valuesPerFeature) {
		this.valuesPerFeature = valuesPerFeature;
	}

	/**
	 * builds a list of MeterCombinations that result from all possible allowed
	 * values for all features, including the on defined/restricted in this
	 * rule.
	 * <p>
	 * Feature features which don't appear will be ignored.
	 * <p>
	 * Example: Given this is the only rule that appears, the fetaures are: A:
	 * [1,2], B [3,4], C [5,6] these are all possible combinations: A1,B3,C5
	 * A1,B3,C6 A1,B4,C5 A1,B4,C6 A2,B3,C5 A2,B3,C6 A2,B4,C5 A2,B4,C6
	 * <p>
	 *
	 * @return list of MeterCombinations that match this rule
	 */
	public final List getCombinations(ComponentDefinition componentDefinition) {
		// check for MeterFeatures that have no possible value in the given
		// component definition
		Iterator valuesPerFeatureIt = valuesPerFeature.entrySet().iterator();
		// Every restricted feature id must exist in the component definition. An unknown id throws
		// before any combination is built.
		while (valuesPerFeatureIt.hasNext()) {
			Map.Entry entry = (Map.Entry) valuesPerFeatureIt.next();
			String h_meterFeatureId = (String) entry.getKey();
			MeterFeature h_feature = componentDefinition.findPossibleFeature(h_meterFeatureId);
			if (h_feature == null) {
				throw new IllegalArgumentException("meterId " + componentDefinition.getId() + " has no featureId " + h_meterFeatureId);
			}
		}

		// build the list with possible values for all features
		List feats = new ArrayList();
		Iterator componentDefinitionFeaturesIt = componentDefinition.getPossibleFeatures().iterator();
		while (componentDefinitionFeaturesIt.hasNext()) {
			MeterFeature h_meterFeature = (MeterFeature) componentDefinitionFeaturesIt.next();
			// Null when this rule does not restrict the feature, and getAllowedValueIds then
			// returns all of its values.
			ValueRange h_range = (ValueRange) valuesPerFeature.get(h_meterFeature.getId());
			FeatureCandidate featCand = new FeatureCandidate(this);
			featCand.featureId = h_meterFeature.getId();
			featCand.values = h_meterFeature.getAllowedValueIds(h_range);
			feats.add(featCand);
		}
		MeterCombination comb = new MeterCombination(componentDefinition);
		// The result is the cartesian product of the per-feature value lists. For the example
		// above that is 2 × 2 × 2 = 8 combinations. A feature with no allowed values makes the
		// result empty.
		return buildCombinations(comb, feats);
	}

	private List buildCombinations(MeterCombination comb, List feats) {
		// Only reachable at the top level, since recursion happens only while more than one
		// feature remains. A definition without features therefore yields an empty list.
		if (feats == null || feats.isEmpty()) {
			return new ArrayList();
		}
		List result = new ArrayList();
		for (Iterator valsIt = ((FeatureCandidate) (feats.get(0))).values.iterator(); valsIt.hasNext();) {
			Long value_ = (Long) valsIt.next();
			// Each value starts from its own combination built from comb, so sibling branches do
			// not share one object.
			MeterCombination comb2 = new MeterCombination(comb);
			comb2.setValue(((FeatureCandidate) feats.get(0)).featureId, value_);
			if (feats.size() > 1) {
				// Recursion depth equals the number of features. subList is a view of feats, so
				// feats must not change meanwhile.
				result.addAll(buildCombinations(comb2, feats.subList(1, feats.size())));
			} else {
				result.add(comb2);
			}
		}
		return result;
	}

	/**
	 * Indicates whether the MeterCombination <code>comb</code> matches this
	 * Rule. An empty MeterCombination or one without any values or one with
	 * values for all features will indicate the right result. If at least one
	 * value is set to null, it will also be ignored.
	 *
	 */
	public final boolean matches(MeterCombination comb) {

		Iterator combIterator = comb.getValues().entrySet().iterator();
		while (combIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) combIterator.next();
			String check_ = (String) entry.getKey();
			Long value_ = (Long) entry.getValue();
			// A null value counts as unset and never rules the combination out.
			if (value_ == null) {
				continue;
			}
			ValueRange possibleValues = (ValueRange) valuesPerFeature.get(check_);
			// Unrestricted features, and ranges whose list is null, accept any value. An empty
			// combination therefore matches every rule.
			if (possibleValues != null) {
				if (!possibleValues.contains(value_)) {
					return false;
				}
			}
		}
		return true;
	}

    public final String describe(int indent) {
        String indentStr = "";
        for (int i = 0; i < indent; i++) {
            indentStr += "\t";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(indentStr);
        String s = super.toString();
        // Object.toString gives the full class name, '@' and a hex hash. Cutting at the last '.'
        // leaves e.g. "MeterRule@1b6d3586".
        sb.append(s.substring(s.lastIndexOf('.') + 1));
        sb.append(":\n");
        indentStr += "\t";
        indent++;
        sb.append(indentStr);
        sb.append("id=");
        // The id is always printed as 0.
        sb.append(0L);
        sb.append("\n");
        sb.append(indentStr);
        sb.append("meterId=");
        sb.append(meterId);
        sb.append("\n");
        sb.append(indentStr);
        sb.append("valuesPerFeature size=");
        sb.append(valuesPerFeature == null ? 0 : valuesPerFeature.size());
        sb.append(":\n");
        indentStr += "\t";
        indent++;
        if (valuesPerFeature != null) {
            int i = 0;
            Iterator iterator = valuesPerFeature.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                ValueRange value = (ValueRange) entry.getValue();
                sb.append(indentStr);
                sb.append("feature[");
                sb.append(i);
                sb.append("]\n\t");
                sb.append(indentStr);
                sb.append(key);
                sb.append("\n");
                sb.append(indentStr);
                sb.append("value[");
                sb.append(i);
                sb.append("]\n");

                sb.append(value.describe(indent + 1));
                sb.append("\n");
                i++;
            }

        }
        return sb.toString();
    }
}
