package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ConfigurationListener;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.MessageListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A measuring device (meter) with its features, {@link #getParameters() input
 * parameters} and {@link #getVariables() output variables}.
 *
 * @see ApplicationConfiguration
 */
public final class Meter implements ConfigurationListener, MessageListener, Serializable {

	private String id;

	private LanguageResource nameResource;

	private LanguageResource descriptionResource;

	private LanguageResource helpResource;

	private List<ItemCatalog> features;

	/**
	 * Starts as an empty set, so getValidCombinations works before setFilterSet and then yields an
	 * empty list.
	 */
	private FilterSet filterSet = new FilterSet();

	/**
	 * Starts empty, so expandCombinations returns an empty list until rules are added.
	 */
	private List<CombinationRule> combinationRules = new ArrayList<CombinationRule>();

	private List<Parameter> parameters;

	private List<ResultBase> variables;

	/**
	 * the configuration applied to the language resources
	 * 
	 * @see #applyTo(ApplicationConfiguration)
	 * @see ApplicationConfiguration
	 */
	private ApplicationConfiguration resourceContext;

	/** the index of this meter */
	private int index;

	/** the label of this meter */
	private String label;

	/** the code of this meter */
	private String code;

	// ############################# GETTER SETTER ##########################################################

	/**
	 * @return the meterId
	 */
	public final String getId() {
		return this.id;
	}

	/**
	 * @param meterId the meterId to set
	 */
	public final void setId(final String meterId) {
		this.id = meterId;
	}

	/**
	 * @return the nameResource
	 */
	public final LanguageResource getNameResource() {
		return this.nameResource;
	}

	/**
	 * @param nameResource the nameResource to set
	 */
	public final void setNameResource(final LanguageResource nameResource) {
		this.nameResource = nameResource;
		// The current configuration is applied at once, even when applyTo has not been called yet
		// and it is still null. The argument must not be null.
		this.nameResource.applyTo(this.resourceContext);
	}

	/**
	 * @return the features
	 */
	public final List<ItemCatalog> getFeatures() {
		return this.features;
	}

	/**
	 * @return null if no feature with {@code featureId} has been found
	 */
	public final ItemCatalog findFeature(final String featureId) {
		if (this.features == null) {
			return null;
		}

		for (final ItemCatalog feature : this.features) {
			// The first feature whose name equals the id wins; a feature with a null name throws
			// here.
			if (feature.getName().equals(featureId)) {
				return feature;
			}
		}

		return null;
	}

	/**
	 * @param features the features to set
	 */
	public final void setFeatures(final List<ItemCatalog> features) {
		this.features = features;
	}

	/**
	 * @param filterSet the filterSet to set
	 */
	public final void setFilterSet(final FilterSet filterSet) {
		this.filterSet = filterSet;
	}

	/**
	 * @return a list of {@link MeterCombination}s for all feature combinations
	 *         allowed by the filter set, as returned by
	 *         {@link FilterSet#getCombinations(Meter)}
	 */
	public final List<MeterCombination> getValidCombinations() {
		// The combinations are expanded again on every call; nothing is cached.
		return this.filterSet.getCombinations(this);
	}

	/**
	 * @return the parameters
	 */
	public final List<Parameter> getParameters() {
		return this.parameters;
	}

	/**
	 * @return null if no parameter with {@code parameterId} has been found
	 */
	public final Parameter findParameter(final String parameterId) {
		if ((this.parameters == null) || this.parameters.isEmpty()) {
			return null;
		}

		// The first parameter whose name equals the id wins, by plain equality; template matching
		// is not used.
		for (final Parameter parameter : this.parameters) {
			if (parameter.getName().equals(parameterId)) {
				return parameter;
			}
		}

		return null;
	}

	/**
	 * @param parameters the parameters to set
	 */
	public final void setParameters(final List<Parameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return the variables
	 */
	public final List<ResultBase> getVariables() {
		return this.variables;
	}

	/**
	 * @return null if no variable with {@code variableId} has been found
	 */
	public final ResultBase findVariable(final String variableId) {
		if ((this.variables == null) || this.variables.isEmpty()) {
			return null;
		}

		// The first variable whose name equals the id wins.
		for (final ResultBase variable : this.variables) {
			if (variable.getName().equals(variableId)) {
				return variable;
			}
		}

		return null;
	}

	/**
	 * @param variables the variables to set
	 */
	public final void setVariables(final List<ResultBase> variables) {
		this.variables = variables;
	}

	/**
	 * Adds a rule that makes the given feature values available when the given
	 * filter set allows a combination.
	 * 
	 * @param featureFilter the filter set deciding whether the rule applies.
	 * @param featureValues the feature values to add if the filter matches.
	 */
	public final void addCombinationRule(final FilterSet featureFilter, final List<Parameter> featureValues) {
		final CombinationRule rule = new CombinationRule(this);
		// The list and filter set are stored as given; later changes to them change the rule.
		rule.values = featureValues;
		rule.filter = featureFilter;
		this.combinationRules.add(rule);
	}

	/**
	 * @param combination the combination of features to check the rules against
	 * @return the feature values of all rules whose filter set allows the given combination
	 */
	public final List<Parameter> expandCombinations(final MeterCombination combination) {
		final List<Parameter> ids = new ArrayList<Parameter>();
		for (final CombinationRule rule : this.combinationRules) {
			// Every matching rule adds all its values in insertion order; duplicates across rules
			// are kept.
			if (rule.filter.isAllowed(combination)) {
				ids.addAll(rule.values);
			}
		}

		return ids;
	}

	/**
	 * this method forwards the message to the contained language resources.
	 * 
	 * @param message the message
	 */
	@Override
	public final void onMessage(final String message) {
		if (this.nameResource != null) {
			this.nameResource.onMessage(message);
		}

		if (this.descriptionResource != null) {
			this.descriptionResource.onMessage(message);
		}

		if (this.helpResource != null) {
			this.helpResource.onMessage(message);
		}
	}

	/**
	 * stores the configuration and applies it to the contained language resources.
	 * 
	 * @see LanguageResource
	 * @see ApplicationConfiguration
	 * @see #onMessage(String)
	 */
	@Override
	public final void applyTo(final ApplicationConfiguration configuration) {
		// Stored first so resources assigned later through the setters receive the same
		// configuration.
		this.resourceContext = configuration;
		if (this.nameResource != null) {
			this.nameResource.applyTo(this.resourceContext);
		}

		if (this.descriptionResource != null) {
			this.descriptionResource.applyTo(this.resourceContext);
		}

		if (this.helpResource != null) {
			this.helpResource.applyTo(this.resourceContext);
		}
	}

	/**
	 * @return the description
	 */
	public final LanguageResource getDescriptionResource() {
		return this.descriptionResource;
	}

	/**
	 * @param descriptionResource the description to set
	 */
	public final void setDescriptionResource(final LanguageResource descriptionResource) {
		this.descriptionResource = descriptionResource;
		// As with the name resource, the argument must not be null and the current configuration
		// is applied at once.
		this.descriptionResource.applyTo(this.resourceContext);
	}

	/**
	 * @return the helpTemplate
	 */
	public final LanguageResource getHelpResource() {
		return this.helpResource;
	}

	/**
	 * @param helpResource the helpTemplate to set
	 */
	public final void setHelpResource(final LanguageResource helpResource) {
		this.helpResource = helpResource;
		// The argument must not be null; the current configuration, possibly null, is applied at
		// once.
		this.helpResource.applyTo(this.resourceContext);
	}

	/**
	 * @return the index
	 */
	public final int getIndex() {
		return this.index;
	}

	/**
	 * @param index the index to set
	 */
	public final void setIndex(final int index) {
		this.index = index;
	}

	/**
	 * @return the code
	 */
	public final String getCode() {
		return this.code;
	}

	/**
	 * @param code the code to set
	 */
	public final void setCode(final String code) {
		this.code = code;
	}

	/**
	 * @return the label
	 */
	public final String getLabel() {
		return this.label;
	}

	/**
	 * @param label the label to set
	 */
	public final void setLabel(final String label) {
		this.label = label;
	}

}
