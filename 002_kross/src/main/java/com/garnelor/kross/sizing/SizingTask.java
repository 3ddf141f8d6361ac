/*
 * Computes one meter combination's sizing result as a Callable: call first checks that the
 * combination's expanded parameters name every required parameter, then rejects combinations whose
 * feature values differ from user-forced ones, then calculates the nominal result and merges the
 * minimal and maximal results into it. Fields are set only by the constructor, and every
 * calculation and merge is delegated to the AbstractMeter passed in.
 */
package com.garnelor.kross.sizing;

import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.Parameter;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.status.InvalidMeterConfiguration;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * SizingTask is the worker class that calculates the sizing result of one meter combination
 * for the nominal input and, if present, the minimal and maximal inputs.
 */
final class SizingTask implements Callable
{
    SizingTask(AbstractMeter meter, Meter instrument, MeterCombination configuration,
                List<Parameter> parameters, Map<String, Long> forcedParameters,
                FluidModel minimal, FluidModel maximal, FluidModel nominal,
                FlowDefinition flow, Map<String, Object> options)
    {
        calculator = meter;
        catalog = instrument;
        combination = configuration;
        requirements = parameters;
        overrides = forcedParameters;
        minimalInput = minimal;
        maximalInput = maximal;
        nominalInput = nominal;
        context = flow;
        this.options = options;
    }

    @Override
    public final Object call() throws Exception // this is the worker method of SizingTask
    {
        // check if all parameters are available
        List<Parameter> permutations = catalog.expandCombinations(combination);
        List<Parameter> missingParameters = new ArrayList<>();
        for (Parameter expected : requirements)
        {
            // all parameters that we expect from each calculation must be in table
            boolean found = false;
            // Parameters match by name only, so a required parameter counts as present whatever
            // its value.
            for (Parameter parameter : permutations) {
                if (parameter.getName().equals(expected.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) { missingParameters.add(expected); }
        }

        // A missing parameter is reported as an exception carrying the missing, required and
        // expanded lists, whereas a mismatch with user overrides below only yields null.
        if (!missingParameters.isEmpty())
        {
            throw new StatusException(new InvalidMeterConfiguration(this.catalog, this.combination,
                                                                    missingParameters, this.requirements,
                                                                    permutations));
        }

        // check if all parameters that are set by the user match,
        // a combination without the value or with another value gives no result
        if (overrides != null && !overrides.isEmpty())
        {
            for (Map.Entry<String, Long> userOverride : overrides.entrySet())
            {
                String name = userOverride.getKey();
                Long urovalue = userOverride.getValue();
                // A null override value imposes no constraint; otherwise the combination must hold
                // the same feature value, e.g. override 3 against table value 3 passes, while 4 or
                // no feature returns null.
                if (urovalue != null)
                {
                    Long tabvalue = this.combination.getFeatureValue(name);
                    if (tabvalue == null || !urovalue.equals(tabvalue)) { return null; }
                }
            }
        }
        // The flag goes to every calculation, including the nominal one, so each knows whether
        // extreme results will be merged.
        boolean extremesPresent = minimalInput != null || maximalInput != null;

        SizingResult result = calculator.calculateResult(nominalInput, extremesPresent, SizingLevel.nominal,
                                                            context, catalog, combination, permutations, options);

        // A null nominal result discards the combination before any extreme input is calculated.
        if (result == null) {  return null;  }

        if (minimalInput != null)
        {
            SizingResult tempResult = calculator.calculateResult(minimalInput, extremesPresent, SizingLevel.minimal,
                                                                    context, catalog, combination, permutations, options);

            calculator.mergeResult(result, tempResult);
        }

        if (maximalInput != null)
        {
            SizingResult tempResult = calculator.calculateResult(maximalInput, extremesPresent, SizingLevel.maximal,
                                                                    context, catalog, combination, permutations, options);
            calculator.mergeResult(result, tempResult);
        }
        // Runs once, after both merges, so it works on the combined result.
        result.deriveOriginalFlowValues();

        return result;
    }

    /**
     * calculator performs every calculation and merge; catalog and combination identify the meter
     * being sized.
     */
    private AbstractMeter calculator;
    private Meter catalog;
    private MeterCombination combination;
    private List<Parameter> requirements;
    private Map<String, Long> overrides;
    private FluidModel maximalInput;
    private FluidModel minimalInput;
    private FluidModel nominalInput;
    private FlowDefinition context;
    private Map<String, Object> options;
}
