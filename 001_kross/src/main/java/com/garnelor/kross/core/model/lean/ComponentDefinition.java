/*
 * Describes one kind of component: its localized names, the features it may have, the attributes
 * and parameters it needs, and its display settings. Attribute rules each pair a MeterRuleSet with
 * a list of attributes, and getAttributesFor gathers the attributes of every rule whose rule set
 * allows a given MeterCombination. A separate allowed-combinations rule set lists the combinations
 * permitted for this definition. The three LanguageResource fields share the LanguageList kept in
 * resourceContext. setLanguageList pushes that list to the names already set, and each name setter
 * pushes it to its new resource, so the two can be called in either order.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.Configurable;
import com.garnelor.kross.core.Identifiable;
import com.garnelor.kross.core.LanguageList;
import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ComponentDefinition implements Identifiable, Configurable, Serializable {

	private String id;

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	private LanguageResource name;

	public final LanguageResource getName() {
		return name;
	}

	/**
	 * The argument must not be null, because it is bound to resourceContext at once. Before
	 * setLanguageList has run, that context is still null.
	 */
	public final void setName(LanguageResource name) {
		this.name = name;
		this.name.setLanguageList(this.resourceContext);
	}

	private LanguageResource shortNameResource;

	private LanguageResource longNameResource;

	private List possibleFeatures;

	public final List getPossibleFeatures() {
		return possibleFeatures;
	}

	/**
	 * Scans the list in order and returns the first feature whose id equals the argument exactly.
	 * Gives null when the list is unset or nothing matches.
	 */
	public final MeterFeature findPossibleFeature(String id) {
		if (this.possibleFeatures == null)
			return null;
		for (Iterator featureIterator = this.possibleFeatures.iterator(); featureIterator.hasNext();) {
			MeterFeature feature = (MeterFeature) featureIterator.next();
			if (feature.getId().equals(id)) {
				return feature;
			}
		}
		return null;
	}

	public final void setPossibleFeatures(List possibleFeatures) {
		this.possibleFeatures = possibleFeatures;
	}

	private MeterRuleSet allowedCombinationsRuleSet;

	public final void setAllowedCombinationsRuleSet(MeterRuleSet ruleSet) {
		this.allowedCombinationsRuleSet = ruleSet;
	}

	private List neededAttributes;

	public final List getNeededAttributes() {
		return this.neededAttributes;
	}

	/**
	 * Ids are compared with equals only, so an attribute id holding "${...}" placeholders is not
	 * matched the way Attribute.matches would match it. A null list, an empty list or no match all
	 * give null.
	 */
	public final Attribute findNeededAttribute(String id) {
		if (this.neededAttributes == null || this.neededAttributes.isEmpty())
			return null;
		for (Iterator attributeIterator = this.neededAttributes.iterator(); attributeIterator.hasNext();) {
			Attribute attribute = (Attribute) attributeIterator.next();
			if (attribute.getId().equals(id)) {
				return attribute;
			}
		}
		return null;
	}

	public final void setNeededAttributes(List neededAttributes) {
		this.neededAttributes = neededAttributes;
	}

	private List neededParameters;

	public final List getNeededParameters() {
		return this.neededParameters;
	}

	/**
	 * Same first-match lookup as findNeededAttribute, run over neededParameters and returning a
	 * FeatureDescriptor.
	 */
	public final FeatureDescriptor findNeededParameter(String id) {
		if (this.neededParameters == null || this.neededParameters.isEmpty())
			return null;
		for (Iterator parameterIterator = this.neededParameters.iterator(); parameterIterator.hasNext();) {
			FeatureDescriptor feature = (FeatureDescriptor) parameterIterator.next();
			if (feature.getId().equals(id)) {
				return feature;
			}
		}
		return null;
	}

	public final void setNeededParameters(List neededParameters) {
		this.neededParameters = neededParameters;
	}

	/**
	 * Ordered AttributeRule entries; their order fixes the order of the attributes that
	 * getAttributesFor returns.
	 */
	private List attributeRules;

	/**
	 * Both rule holders start non-null, so addAttributeRule, getAttributesFor and
	 * getAllowedCombinations work before any setter is called.
	 */
	public ComponentDefinition() {
		attributeRules = new ArrayList();
		allowedCombinationsRuleSet = new MeterRuleSet();
	}

	/**
	 * The given list is stored as is rather than copied, so later changes by the caller show up in
	 * this rule.
	 */
	public final void addAttributeRule(MeterRuleSet ruleSet, List attributes) {
		AttributeRule attributeRule = new AttributeRule(this);
		attributeRule.attributes = attributes;
		attributeRule.ruleSet = ruleSet;
		attributeRules.add(attributeRule);
	}

	/**
	 * Returns a new list that appends the attributes of every allowing rule in rule order; an
	 * attribute named by two matching rules appears twice. Example: with rules R1 [a, b] and R2
	 * [c], if only R2 allows the combination the result is [c], and if both allow it the result is
	 * [a, b, c]. When no rule matches, the list is empty.
	 */
	public final List getAttributesFor(MeterCombination combination) {
		List attributes = new ArrayList();

		for (Iterator ruleIterator = attributeRules.iterator(); ruleIterator.hasNext();) {
			AttributeRule rule = (AttributeRule) ruleIterator.next();

			if (rule.ruleSet.isAllowed(combination)) {
				attributes.addAll(rule.attributes);
			}
		}
		return attributes;
	}

	/**
	 * Set by setLanguageList and handed to each name resource, including resources set afterwards.
	 */
	private LanguageList resourceContext;
	private int sortPosition;
	private String listFormat;
	private String detailFormat;

	public final List getAttributeRules() {
		return this.attributeRules;
	}

	/**
	 * Delegates to the allowed-combinations rule set, passing this definition to it.
	 */
	public final List getAllowedCombinations() {
		return this.allowedCombinationsRuleSet.collectCombinations(this);
	}

	/**
	 * The level argument is not used. Output starts at column zero, goes one tab deeper per
	 * section, and nested items are described at fixed levels 2 and 3. A null list prints size 0
	 * with no entries, and a null entry prints "null item".
	 */
	public final String describe(int level) {
		StringBuilder b = new StringBuilder();
	
		String indent = "";
		b.append(indent);
		String cn = super.toString();
		b.append(cn.substring(cn.lastIndexOf('.') + 1));
		b.append(":");
		b.append("\n");
		indent += "\t";
	
		b.append(indent);
		b.append("id=");
		b.append(this.id);
		b.append("\n");
	
		b.append(indent);
		b.append("name=");
		b.append(this.name);
		b.append("\n");
	
		b.append(indent);
		b.append("sortPosition=");
		b.append(this.sortPosition);
		b.append("\n");
	
		b.append(indent);
		b.append("listFormat=");
		b.append(this.listFormat);
		b.append("\n");
	
		b.append(indent);
		b.append("detailFormat=");
		b.append(this.detailFormat);
		b.append("\n");
		b.append("\n");
	
		b.append(indent);
		b.append("possibleFeatures size=");
		b.append((this.possibleFeatures == null) ? 0 : this.possibleFeatures.size());
		b.append(":");
		b.append("\n");
		if (this.possibleFeatures != null) {
			indent += "\t";
			int index = 0;
			for (Iterator featureIterator = this.possibleFeatures.iterator(); featureIterator.hasNext();) {
				MeterFeature item = (MeterFeature) featureIterator.next();
				{
					b.append(indent);
					b.append("possibleFeatures [");
					b.append(index);
					b.append("]:");
					b.append("\n");
					if (item == null) {
						b.append(indent);
						b.append("null item");
					} else {
						b.append(item.describe(2));
					}
					b.append("\n");
				}
				index++;
			}
			// Removes the extra tab added for the entries so that the next section header lines up
			// again.
			indent = indent.substring(1);
		}
		b.append("\n");
	
		b.append(indent);
		b.append("attributeRules size=");
		b.append((this.attributeRules == null) ? 0 : this.attributeRules.size());
		b.append(":");
		b.append("\n");
		if (this.attributeRules != null) {
			indent += "\t";
			int index = 0;
			for (Iterator ruleIterator = this.attributeRules.iterator(); ruleIterator.hasNext();) {
				AttributeRule item = (AttributeRule) ruleIterator.next();
				{
					b.append(indent);
					b.append("attributeRules [");
					b.append(index);
					b.append("]:");
					b.append("\n");
					b.append(indent);
					if (item == null) {
						b.append("null item");
					} else {
						{
							// The "ruleSet" label follows the indent written just above on the
							// same line, and the rule set's own description comes after it.
							b.append("ruleSet");
							b.append("\n");
							b.append(item.ruleSet.describe(2));
							b.append("\n");
						}
						{
							b.append(indent);
							b.append("attributes");
							b.append(" (");
							b.append(item.attributes.size());
							b.append("):");
							for (Iterator attributeIterator = item.attributes.iterator(); attributeIterator.hasNext();) {
								Attribute attribute = (Attribute) attributeIterator.next();
								{
									b.append("\n");
									b.append(attribute.describe(3));
								}
	
							}
						}
					}
					b.append("\n");
				}
				index++;
			}
			b.append("\n");
			indent = indent.substring(1);
		}
		b.append(indent);
		b.append("allowedCombinationsRuleSet");
		b.append(":");
		b.append("\n");
		indent += "\t";
		// Null only if setAllowedCombinationsRuleSet was given null, since the constructor always
		// creates a rule set.
		if (this.allowedCombinationsRuleSet == null) {
			b.append(indent);
			b.append("null item");
		} else {
			b.append(allowedCombinationsRuleSet.describe(2));
		}
		indent = indent.substring(1);
		b.append("\n");
	
		b.append("\n");
		b.append(indent);
		b.append("neededAttributes size=");
		b.append((this.neededAttributes == null) ? 0 : this.neededAttributes.size());
		b.append(":");
		b.append("\n");
		if (this.neededAttributes != null) {
			indent += "\t";
			int index = 0;
			for (Iterator attributeIterator = this.neededAttributes.iterator(); attributeIterator.hasNext();) {
				Attribute item = (Attribute) attributeIterator.next();
				{
					b.append(indent);
					b.append("neededAttributes [");
					b.append(index);
					b.append("]:");
					b.append("\n");
					if (item == null) {
						b.append(indent);
						b.append("null item");
					} else {
						b.append(item.describe(2));
					}
					b.append("\n");
				}
				index++;
			}
			indent = indent.substring(1);
		}
	
		b.append("\n");
		b.append(indent);
		b.append("neededParameters size=");
		b.append((this.neededParameters == null) ? 0 : this.neededParameters.size());
		b.append(":");
		b.append("\n");
		if (this.neededParameters != null) {
			indent += "\t";
			int index = 0;
			for (Iterator parameterIterator = this.neededParameters.iterator(); parameterIterator.hasNext();) {
				FeatureDescriptor item = (FeatureDescriptor) parameterIterator.next();
				{
					b.append(indent);
					b.append("neededParameters [");
					b.append(index);
					b.append("]:");
					b.append("\n");
					if (item == null) {
						b.append(indent);
						b.append("null item");
					} else {
						b.append(item.describe(2));
					}
					b.append("\n");
				}
				index++;
			}
			indent = indent.substring(1);
		}
	
		return b.toString();
	}

	/**
	 * Forwards the key to each name resource that is set and skips the unset ones.
	 */
	@Override
	public final void setLanguage(String languageKey) {
		if (this.name != null)
			this.name.setLanguage(languageKey);
		if (this.shortNameResource != null)
			this.shortNameResource.setLanguage(languageKey);
		if (this.longNameResource != null)
			this.longNameResource.setLanguage(languageKey);
	}

	@Override
	public final void setLanguageList(LanguageList resourceContext) {
		this.resourceContext = resourceContext;
		if (this.name != null)
			this.name.setLanguageList(this.resourceContext);
		if (this.shortNameResource != null)
			this.shortNameResource.setLanguageList(this.resourceContext);
		if (this.longNameResource != null)
			this.longNameResource.setLanguageList(this.resourceContext);
	}

	public final LanguageResource getShortNameResource() {
		return shortNameResource;
	}

	/**
	 * As with setName, the argument must not be null, and it is bound to the current
	 * resourceContext.
	 */
	public final void setShortNameResource(LanguageResource nameResource) {
		this.shortNameResource = nameResource;
		this.shortNameResource.setLanguageList(this.resourceContext);
	}

	public final LanguageResource getLongNameResource() {
		return longNameResource;
	}

	/**
	 * The argument must not be null, because it is bound to the current resourceContext at once.
	 */
	public final void setLongNameResource(LanguageResource longNameResource) {
		this.longNameResource = longNameResource;
		this.longNameResource.setLanguageList(this.resourceContext);
	}

	public final int getSortPosition() {
		return sortPosition;
	}

	public final void setSortPosition(int sortPosition) {
		this.sortPosition = sortPosition;
	}

	public final String getDetailFormat() {
		return detailFormat;
	}

	public final void setDetailFormat(String detailFormat) {
		this.detailFormat = detailFormat;
	}

	public final String getListFormat() {
		return listFormat;
	}

	public final void setListFormat(String listFormat) {
		this.listFormat = listFormat;
	}

}
