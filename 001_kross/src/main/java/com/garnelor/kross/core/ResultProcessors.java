/*
 * Builds one instance of every result processor class in a shared static registry by reflection,
 * sets each up with the measuring principle, unit provider, fluid state and flow state, then hands
 * every sizing result to them in registry order. The constructor does all creation and setup, so
 * process only iterates. enabled becomes true only when the registry yields at least one instance;
 * with an empty registry it stays false and process does nothing.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterAttribute;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.gui.common.FlowState;
import com.garnelor.kross.gui.common.FluidState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Provides the {@link ResultProcessor} derived classes.
 *
 */
public final class ResultProcessors {

	/**
	 * Static and taken from the constants list, so every ResultProcessors object instantiates the
	 * same classes in the same order.
	 */
	private static List<Class<? extends ResultProcessor>> registeredProcessors = PrivateLabelConstants.RESULT_PROCESSORS;

	/**
	 * List of {@link ResultProcessor}s.
	 */
	private List<ResultProcessor> processors;
	
	/**
	 * Enabled flag
	 */
	private boolean enabled = false;
	
	public boolean isEnabled() {
		return enabled;
	}

	public ResultProcessors(final MeasuringPrincipleType measuringPrincipleType, final UnitProvider unitProvider, final FluidState fluidState, final FlowState flowState) {
		processors = new ArrayList<ResultProcessor>();

		for (Class<? extends ResultProcessor> processorDerivedClass : registeredProcessors) {
			
			ResultProcessor processorInstance;
			try {
				// Needs an accessible no-argument constructor. Any failure is wrapped in a
				// RuntimeException, which aborts the whole constructor, so no half-filled object
				// is returned.
				processorInstance = processorDerivedClass.newInstance();
				// Do we have a processor instance? If so, we enable result processing.
				this.enabled = true;
			} catch (Exception e) {
				throw new RuntimeException("Error creating Processor Insdtance", e);
			}
			// Setup runs before the processor is stored, so every processor that process later
			// calls has already been configured.
			processorInstance.setup(measuringPrincipleType, unitProvider, fluidState, flowState);
			processors.add(processorInstance);
		}
	}

	/**
	 * Processes the given input
	 * 
	 * @param sizingResult
	 * @param meter
	 * @param meterCombination
	 * @param availableAttributes
	 * @param meterParameterValues
	 */
	public void process(final SizingResult sizingResult, final Meter meter, final MeterCombination meterCombination, final List<MeterAttribute> availableAttributes,
			final Map<String, Object> meterParameterValues) {
		// An exception thrown by one processor propagates and skips the processors after it.
		for (ResultProcessor processor : processors) {
			processor.process(sizingResult, meter, meterCombination, availableAttributes, meterParameterValues);
		}
	}
}
