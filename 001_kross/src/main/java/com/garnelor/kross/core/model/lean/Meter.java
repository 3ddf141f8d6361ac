package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.Configuration;
import com.garnelor.kross.core.ConfigurationConsumer;
import com.garnelor.kross.core.LanguageChangeListener;
import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * a Meter
 *
 */
public class Meter
implements Serializable, ConfigurationConsumer, LanguageChangeListener {

    /**
     * the UID for {@link Serializable}
     */
    private static final long serialVersionUID = 1L;

    /**
     * the meter ID
     */
    protected String id;

    /**
     * the meter name (localized)
     */
    protected LanguageResource<String> name;

    /**
     * the description (localized)
     */
    protected LanguageResource<String> description;

    /**
     * the image resource name (localized)
     */
    protected LanguageResource<String> imageResource;

    /**
     * all features this meter has
     */
    protected List<MeterFeature> possibleFeatures;

    /**
     * a list of attributes which apply to a combination if the rule set allows it
     */
    public class RulesForAttributes implements Serializable {

        /**
         * the UID for {@link Serializable}
         */
        private static final long serialVersionUID = 1L;

        /**
         * the rule set deciding whether the attributes apply
         */
        protected MeterCombinationRuleSet ruleSet;

        /**
         * the attributes which apply if the rule set allows a combination
         */
        protected List<MeterAttribute> attributes;

        /**
         * Getter for {@link #ruleSet}.
         *
         * @return {@link #ruleSet}
         */
        public MeterCombinationRuleSet getRuleSet() {
            return ruleSet;
        }

        /**
         * @return {@link #attributes}
         */
        public List<MeterAttribute> getAttributes() {
            return attributes;
        }
    }

    /**
     * the attribute lists together with the rule sets deciding when they apply
     */
    protected List<RulesForAttributes> attributeRules;

    /**
     * the rule set defining the allowed feature combinations
     */
    protected MeterCombinationRuleSet allowedCombinationsRuleSet = new MeterCombinationRuleSet();

    /**
     * the attributes (calculation values) that need to be set to evaluate some parameters. The parameters are defined by the features
     */
    protected List<MeterAttribute> neededAttributes;

    /**
     * the parameters needed by this meter
     */
    protected List<MeterParameter<? extends Object>> neededParameters;

    /**
     * the configuration to use when accessing a localized field
     */
    protected Configuration configuration;

    /**
     * the sort position or this instance (if any)
     */
    protected int sortPosition;

    /**
     * the list format part name
     */
    protected String listFormat;

    /**
     * the detail format part name
     */
    protected String detailFormat;

    /**
     * constructor
     */
    public Meter() {
        // attributeRules is created here and has no setter, so addAttributes and getAttributes can
        // rely on it being non-null. The other lists stay null until they are set.
        attributeRules = new ArrayList<RulesForAttributes>();
    }

    /**
     * @return {@link #id}
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the ID to set
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @return {@link #name}
     */
    public LanguageResource<String> getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(final LanguageResource<String> name) {
        this.name = name;
        // The name must be non-null, because setConfiguration is called on it directly. The stored
        // configuration is pushed in so the name resolves like the other localized fields. If no
        // configuration is set yet, a later setConfiguration passes it on.
        this.name.setConfiguration(this.configuration);
    }

    /**
     * @return all possible features this meter can have
     */
    public List<MeterFeature> getPossibleFeatures() {
        return possibleFeatures;
    }

    /**
     * a convenience method to access a Feature using an ID
     * 
     * @param featureId  the ID of the feature to access
     *
     * @return the Feature or {@code null} if no feature with the given ID was found
     */
    public MeterFeature getFeature(final String featureId) { 
        // Features are unset until setPossibleFeatures is called. An unset list finds nothing
        // instead of failing.
        if (possibleFeatures == null) {
            return null;
        }

        final Iterator<MeterFeature> featuresIt = possibleFeatures.iterator();
        while (featuresIt.hasNext()) { 
            final MeterFeature meterFeature = featuresIt.next();
            // The first feature in list order with a matching ID wins. A null featureId never
            // matches.
            if (meterFeature.getId().equals(featureId)) { 
                return meterFeature;
            }
        }
        return null;
    }

    /**
     * @param possibleFeatures the list of possible {@link MeterFeature}s to set
     */
    public void setPossibleFeatures(final List<MeterFeature> possibleFeatures) {
        this.possibleFeatures = possibleFeatures;
    }

    /**
     * @return {@link #allowedCombinationsRuleSet}
     */
    public MeterCombinationRuleSet getAllowedCombinationsRuleSet() {
        return allowedCombinationsRuleSet;
    }

    /**
     * @param allowedCombinationsRuleSet the allowedCombinationsRuleSet to set
     */
    public void setAllowedCombinationsRuleSet(final MeterCombinationRuleSet allowedCombinationsRuleSet) {
        this.allowedCombinationsRuleSet = allowedCombinationsRuleSet;
    }

    /**
     * a convenience method which returns a list of all possible combinations. 
     * It just delegates to {@link MeterCombinationRuleSet#getAllCombinations(Meter)}
     * of this instance's {@link #allowedCombinationsRuleSet}
     * 
     * @return a list of all possible combinations for this meter
     */
    public List<MeterCombination> getAllCombinations() {
        // The rule set computes this on every call; nothing is cached here.
        return allowedCombinationsRuleSet.getAllCombinations(this);
    }

    /**
     * @return the attributes needed to perform the calculations
     */
    public List<MeterAttribute> getNeededAttributes() {
        return neededAttributes;
    }

    /**
     * a convenience method which looks for an attribute with a specific ID
     * 
     * @param attributeId    the ID of the attribute to return
     *
     * @return the attribute with the given ID or {@code null} if no attribute with the given ID was found
     */
    public MeterAttribute getNeededAttribute(final String attributeId) {
        // Null and empty lists both give null. Otherwise the first attribute in list order whose
        // ID equals attributeId is returned.
        if (neededAttributes == null || neededAttributes.isEmpty()) {
            return null;
        }

        final Iterator<MeterAttribute> it = neededAttributes.iterator();
        while (it.hasNext()) {
            final MeterAttribute attribute = it.next();
            if (attribute.getId().equals(attributeId)) {
                return attribute;
            }
        }

        // nothing found
        return null;
    }

    /**
     * @param neededAttributes the neededAttributes to set
     */
    public void setNeededAttributes(final List<MeterAttribute> neededAttributes) {
        this.neededAttributes = neededAttributes;
    }

    /**
     * @return {@link #neededParameters}
     */
    public List<MeterParameter<? extends Object>> getNeededParameters() {
        return neededParameters;
    }

    /**
     * a convenience method which looks for an parameter with a specific ID
     * 
     * @param parameterId    the ID of the parameter to return
     *
     * @return the parameter with the given ID or {@code null} if no parameter with the given ID was found
     */
    public MeterParameter<? extends Object> getNeededParameter(final String parameterId) {
        // This is the same lookup as getNeededAttribute: a null or empty list gives null, and the
        // first ID match wins.
        if (neededParameters == null || neededParameters.isEmpty()) {
            return null;
        }

        final Iterator<MeterParameter<? extends Object>> it = neededParameters.iterator();
        while (it.hasNext()) {
            final MeterParameter<? extends Object> parameter = it.next();
            if (parameter.getId().equals(parameterId)) {
                return parameter;
            }
        }

        // nothing found
        return null;
    }

    /**
     * @param neededParameters the neededParameters to set
     */
    public void setNeededParameters(List<MeterParameter<? extends Object>> neededParameters) {
        this.neededParameters = neededParameters;
    }

    /**
     * adds a list of attributes which apply to every combination allowed by the given rule set
     *
     * @param ruleSet       the rule set deciding whether the attributes apply
     * @param attributes    the attributes to add
     */
    public void addAttributes(final MeterCombinationRuleSet ruleSet, final List<MeterAttribute> attributes) {
        // RulesForAttributes is a non-static inner class, so each entry holds a reference to this
        // Meter. Serializing an entry therefore also serializes its Meter.
        final RulesForAttributes rulesForAttributes = new RulesForAttributes();
        // The caller's list is stored as is, so later changes to it show up in getAttributes. Both
        // arguments must be non-null, because getAttributes and toDebugString use them without
        // checks.
        rulesForAttributes.attributes = attributes;
        rulesForAttributes.ruleSet = ruleSet;
        attributeRules.add(rulesForAttributes);
    }

    /**
     * @param combination    the combination to collect the attributes for
     *
     * @return all attributes whose rule set allows the given combination
     */
    public List<MeterAttribute> getAttributes(final MeterCombination combination) {
        // A fresh list is built on every call. The attribute objects themselves are shared with
        // the stored rule entries.
        final List<MeterAttribute> attributes = new ArrayList<MeterAttribute>();

        final Iterator<RulesForAttributes> it = attributeRules.iterator();
        while (it.hasNext()) {
            final RulesForAttributes rulesForAttributes = it.next();
            // Every rule set that allows the combination contributes, in the order the rules were
            // added. An attribute listed under several matching rule sets appears once per match.
            if (rulesForAttributes.ruleSet.isAllowed(combination)) {
                attributes.addAll(rulesForAttributes.attributes);
            }
        }
        return attributes;
    }

    /**
     * @param indentLevel    the number of tabs to indent the output with
     *
     * @return a multi-line debug representation of this meter
     */
    public String toDebugString(final int indentLevel) {
        final StringBuilder sb = new StringBuilder();
        String indent = "";
        for (int i=0; i<indentLevel; i++) {
            indent += "\t";
        }

        // write class name
        sb.append(indent);
        // Object.toString gives the qualified class name, then @ and the hex hash. Keeping the
        // part after the last dot leaves, for example, Meter@1b6d3586.
        final String original = super.toString();
        sb.append(original.substring(original.lastIndexOf('.')+1));
        sb.append(":\n");

        // indent and indentLevel2 move together. Each section below adds one tab and one level,
        // then strips them again, so the next section starts at field depth.
        indent += "\t";
        int indentLevel2 = indentLevel+1;

        // add fields
        sb.append(indent);
        sb.append("id=");
        sb.append(id);

        sb.append("\n");
        sb.append(indent);
        sb.append("name=");
        sb.append(name);

        sb.append("\n");
        sb.append(indent);
        sb.append("sortPosition=");
        sb.append(sortPosition);

        sb.append("\n");
        sb.append(indent);
        sb.append("listFormat=");
        sb.append(listFormat);

        sb.append("\n");
        sb.append(indent);
        sb.append("detailFormat=");
        sb.append(detailFormat);
        sb.append("\n");

        // write possible features data
        sb.append("\n");
        sb.append(indent);
        sb.append("possibleFeatures size=");
        // An unset list is reported as size 0, and its item block is skipped.
        sb.append(possibleFeatures == null ? 0 : possibleFeatures.size());
        sb.append(":\n");

        if (possibleFeatures != null) {
            indent += "\t";
            indentLevel2++;

            int itemIndex = 0;
            final Iterator<MeterFeature> it = possibleFeatures.iterator();
            while (it.hasNext()) {
                final MeterFeature item = it.next();
                sb.append(indent);
                sb.append("possibleFeatures [");
                sb.append(itemIndex);
                sb.append("]:\n");

                if (item == null) {
                    sb.append(indent);
                    sb.append("null item");
                } else {
                    sb.append(item.toDebugString(indentLevel2));
                }
                sb.append("\n");

                itemIndex++;
            }

            // Removing one tab undoes the increment above. indent holds at least two tabs at this
            // point, so substring(1) cannot fail.
            indent = indent.substring(1);
            indentLevel2--;
        }

        // write attribute rules information
        sb.append("\n");
        sb.append(indent);
        sb.append("attributeRules size=");
        sb.append(attributeRules == null ? 0 : attributeRules.size());
        sb.append(":\n");

        if (attributeRules != null) {
            indent += "\t";
            indentLevel2++;

            int itemIndex = 0;
            final Iterator<RulesForAttributes> it = attributeRules.iterator();
            while (it.hasNext()) {
                final RulesForAttributes item = it.next();
                sb.append(indent);

                sb.append("attributeRules [");
                sb.append(itemIndex);
                sb.append("]:\n");

                sb.append(indent);

                if (item == null) {
                    sb.append("null item");
                } else {
                    sb.append("ruleSet\n");
                    // The entry's rule set and attribute list are printed without null checks, so
                    // entries need both set, as addAttributes does.
                    sb.append(item.ruleSet.toDebugString(indentLevel2));

                    sb.append("\n");
                    sb.append(indent);
                    sb.append("attributes (");
                    sb.append(item.attributes.size());
                    sb.append("):");

                    final Iterator<MeterAttribute> itAttribute = item.attributes.iterator();
                    while (itAttribute.hasNext()) {
                        final MeterAttribute subItem = itAttribute.next();
                        sb.append("\n");
                        sb.append(subItem.toDebugString(indentLevel2+1));
                    }
                }

                sb.append("\n");

                itemIndex++;
            }
            sb.append("\n");

            indent = indent.substring(1);
            indentLevel2--;
        }

        // write allowedCombinationsRuleSet
        sb.append(indent);
        sb.append("allowedCombinationsRuleSet:\n");

        // This section is indented even when the rule set is null, so the null marker lines up
        // with the other null items.
        indent += "\t";
        indentLevel2++;

        if (allowedCombinationsRuleSet == null) {
            sb.append(indent);
            sb.append("null item");
        } else {
            sb.append(allowedCombinationsRuleSet.toDebugString(indentLevel2));
        }

        indent = indent.substring(1);
        indentLevel2--;
        sb.append("\n");

        // write neededAttributes data
        sb.append("\n");
        sb.append(indent);
        sb.append("neededAttributes size=");
        sb.append(neededAttributes == null ? 0 : neededAttributes.size());
        sb.append(":\n");

        if (neededAttributes != null) {
            indent += "\t";
            indentLevel2++;

            int itemIndex = 0;
            final Iterator<MeterAttribute> it = neededAttributes.iterator();
            while (it.hasNext()) {
                final MeterAttribute item = it.next();
                sb.append(indent);
                sb.append("neededAttributes [");
                sb.append(itemIndex);
                sb.append("]:\n");

                if (item == null) {
                    sb.append(indent);
                    sb.append("null item");
                } else {
                    sb.append(item.toDebugString(indentLevel2));
                }
                sb.append("\n");

                itemIndex++;
            }

            indent = indent.substring(1);
            indentLevel2--;
        }

        // write neededParameters data
        sb.append("\n");
        sb.append(indent);
        sb.append("neededParameters size=");
        sb.append(neededParameters == null ? 0 : neededParameters.size());
        sb.append(":\n");

        if (neededParameters != null) {
            indent += "\t";
            indentLevel2++;

            int itemIndex = 0;
            final Iterator<MeterParameter<? extends Object>> it = neededParameters.iterator();
            while (it.hasNext()) {
                final MeterParameter<? extends Object> item = it.next();
                sb.append(indent);
                sb.append("neededParameters [");
                sb.append(itemIndex);
                sb.append("]:\n");

                if (item == null) {
                    sb.append(indent);
                    sb.append("null item");
                } else {
                    sb.append(item.toDebugString(indentLevel2));
                }
                sb.append("\n");

                itemIndex++;
            }

            indent = indent.substring(1);
            indentLevel2--;
        }

        // return model
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.garnelor.kross.core.LanguageChangeListener#onLanguageChanged(java.lang.String)
     */
    @Override
    public void onLanguageChanged(final String newLanguage) {
        // Only the localized fields that are set hear about the new language; null ones are
        // skipped.
        if (name != null) {
            name.onLanguageChanged(newLanguage);
        }
        if (description != null) {
            description.onLanguageChanged(newLanguage);
        }
        if (imageResource != null) {
            imageResource.onLanguageChanged(newLanguage);
        }
    }

    /* (non-Javadoc)
     * @see com.garnelor.kross.core.ConfigurationConsumer#setConfiguration(com.garnelor.kross.core.Configuration)
     */
    @Override
    public void setConfiguration(Configuration configuration) {
        // The configuration is stored so that setName, setDescription and setImageResource can
        // hand it to resources assigned later. Resources already set receive it now.
        this.configuration = configuration;
        if (name != null) {
            name.setConfiguration(configuration);
        }
        if (description != null) {
            description.setConfiguration(configuration);
        }
        if (imageResource != null) {
            imageResource.setConfiguration(configuration);
        }
    }

    /**
     * @return {@link #description}
     */
    public LanguageResource<String> getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(LanguageResource<String> description) {
        this.description = description;
        // The rule is the same as for setName: the value must be non-null and receives the stored
        // configuration, which may still be null.
        this.description.setConfiguration(this.configuration);
    }

    /**
     * @return {@link #imageResource}
     */
    public LanguageResource<String> getImageResource() {
        return imageResource;
    }

    /**
     * @param imageResource the image resource to set
     */
    public void setImageResource(LanguageResource<String> imageResource) {
        this.imageResource = imageResource;
        // The rule is the same as for setName: a non-null value, with the stored configuration
        // pushed in.
        this.imageResource.setConfiguration(this.configuration);
    }

    /**
     * @return {@link #sortPosition}
     */
    public int getSortPosition() {
        return sortPosition;
    }

    /**
     * @param sortPosition the sort position to set
     */
    public void setSortPosition(int sortPosition) {
        // No range is enforced, and the default is 0.
        this.sortPosition = sortPosition;
    }

    /**
     * @return {@link #detailFormat}
     */
    public String getDetailFormat() {
        return this.detailFormat;
    }

    /**
     * @param detailFormat the detail format part name to set
     */
    public void setDetailFormat(final String detailFormat) {
        this.detailFormat = detailFormat;
    }

    /**
     * @return {@link #listFormat}
     */
    public String getListFormat() {
        return this.listFormat;
    }

    /**
     * @param listFormat the list format part name to set
     */
    public void setListFormat(final String listFormat) {
        this.listFormat = listFormat;
    }

    /**
     * Getter for {@link #attributeRules}.
     *
     * @return {@link #attributeRules}
     */
    public List<RulesForAttributes> getAttributeRules() {
        // The live list is returned, so entries added through it bypass addAttributes.
        return attributeRules;
    }

}
