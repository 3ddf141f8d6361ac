/*
 * Base class for steps that post-process the sizing result of one meter and meter combination.
 * setup stores the principle type, unit provider and fluid and flow states in protected fields.
 * Subclasses read those fields inside process, which does not receive them, and they stay null
 * until setup runs. getAttributeValue pulls a typed value out of a meter's attribute list, and
 * roundDigits cuts doubles to a fixed number of decimals.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterAttribute;
import com.garnelor.kross.core.model.lean.MeterAttributeEnumeration;
import com.garnelor.kross.core.model.lean.MeterAttributeFactor;
import com.garnelor.kross.core.model.lean.MeterAttributeFactorRange;
import com.garnelor.kross.core.model.lean.MeterAttributePhysicalValue;
import com.garnelor.kross.core.model.lean.MeterAttributePhysicalValueRange;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.gui.common.FlowState;
import com.garnelor.kross.gui.common.FluidState;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ResultProcessor {

  protected static final Logger logger = LoggerFactory.getLogger(ResultProcessor.class);

  protected MeasuringPrincipleType measuringPrincipleType;
  protected UnitProvider unitProvider;
  protected FluidState fluidState;
  protected FlowState flowState;

  /**
   * Package-private, so only code in this package can supply the context; each call overwrites the
   * earlier values.
   */
  void setup(MeasuringPrincipleType measuringPrincipleType, UnitProvider unitProvider, FluidState fluidState, FlowState flowState) {
    this.measuringPrincipleType = measuringPrincipleType;
    this.unitProvider = unitProvider;
    this.fluidState = fluidState;
    this.flowState = flowState;
  }

  protected abstract void process(SizingResult sizingResult, Meter meter,
  		MeterCombination meterCombination, List<MeterAttribute> attributes,
  		Map<String, Object> commandLineValues);

	/**
	 * Converts the attribute whose id equals key into the kind asked for by clazz, and logs
	 * mismatches at error level. If no id matches, the loop ends without checking clazz and null
	 * is returned. An unsupported clazz therefore throws IllegalStateException only when a match
	 * exists.
	 */
	protected <T> T getAttributeValue(String key,
			List<MeterAttribute> attributes, Class<T> clazz) {

		Object result = null;

		// the first attribute with a matching id decides the result; a type mismatch yields null
		for (MeterAttribute attribute : attributes) {
			if (attribute.getId().equals(key)) {
				if (clazz.equals(PhysicalAttribute.class)
						|| clazz.equals(FlowAttribute.class)) {
					if (attribute instanceof MeterAttributePhysicalValue) {
						MeterAttributePhysicalValue valueMeterAttribute = (MeterAttributePhysicalValue) attribute;
						// Builds a new PhysicalAttribute from the stored value through
						// PhysicalAttributeFactory; the same conversion serves a FlowAttribute
						// request.
						result = PhysicalAttributeFactory
								.createPhysicalAttribute((valueMeterAttribute
										.getValue()));
						break;
					} else {
						logger.error("for resultType '"
								+ clazz
								+ "' an attribute of type '"
								+ MeterAttributePhysicalValue.class
								+ "' was expected and not '"
								+ attribute.getClass()
								+ "'");
						break;
					}
				} else if (clazz.equals(Range.class)) {
					Range<?> range = null;

					if (attribute instanceof MeterAttributePhysicalValueRange) {
						Range<PhysicalAttribute> rangeTmp = new Range<PhysicalAttribute>();
						range = rangeTmp;

						Range<PhysicalAttribute> valueOrig = ((MeterAttributePhysicalValueRange) attribute)
								.getValue();
						// Only bounds that are present get copied, so an open-ended range keeps a
						// null min or max in the copy. Physical bounds are each rebuilt through
						// PhysicalAttributeFactory, while factor bounds are copied as Double
						// values.
						if (valueOrig.getMax() != null) {
							rangeTmp.setMax(PhysicalAttributeFactory
									.createPhysicalAttribute(valueOrig.getMax()));
						}
						if (valueOrig.getMin() != null) {
							rangeTmp.setMin(PhysicalAttributeFactory
									.createPhysicalAttribute(valueOrig.getMin()));
						}

					} else if (attribute instanceof MeterAttributeFactorRange) {
						Range<Double> rangeTmp = new Range<Double>();
						range = rangeTmp;

						Range<Double> valueOrig = ((MeterAttributeFactorRange) attribute)
								.getValue();

						if (valueOrig.getMax() != null) {
							rangeTmp.setMax(valueOrig.getMax());
						}
						if (valueOrig.getMin() != null) {
							rangeTmp.setMin(valueOrig.getMin());
						}
					} else {
						logger.error("for resultType '"
								+ clazz
								+ "' an attribute of type '"
								+ attribute.getClass()
								+ "' is not supported");
					}

					result = range;
					break;
				} else if (clazz.equals(Double.class)) {
					if (attribute instanceof MeterAttributeFactor) {
						result = ((MeterAttributeFactor) attribute).getValue();
						break;
					} else {
						logger.error("for resultType '"
								+ clazz
								+ "' an attribute of type '"
								+ MeterAttributeFactor.class
								+ "' was expected and not '"
								+ attribute.getClass() + "'");
						break;
					}
				} else if (clazz.equals(String.class)) {
					if (attribute instanceof MeterAttributeEnumeration) {
						result = ((MeterAttributeEnumeration) attribute)
								.getValue();
						break;
					} else {
						logger.error("for resultType '"
								+ clazz
								+ "' an attribute of type '"
								+ MeterAttributeEnumeration.class
								+ "' was expected and not '"
								+ attribute.getClass()
								+ "'");
						break;
					}
				} else if (clazz.equals(String[].class)) {
					if (attribute instanceof MeterAttributeEnumeration) {
						String[] strings = ((MeterAttributeEnumeration) attribute)
								.getValues();
						// Returns a copy of the array, so a caller changing its entries does not
						// alter the values held by the attribute.
						strings = Arrays.copyOf(strings, strings.length);
						result = strings;
						break;
					} else {
						logger.error("for resultType '"
								+ clazz
								+ "' an attribute of type '"
								+ MeterAttributeEnumeration.class
								+ "' was expected and not '"
								+ attribute.getClass()
								+ "'");
						break;
					}
				} else {
					throw new IllegalStateException(
							"unimplemented resultType :" + clazz);
				}
			}
		}
		
		return (T) result;
	}
  
	/**
	 * Round a double value with n decimal digits.
	 */
	protected double roundDigits(double d, int n) {
		// Scales by 10^n, rounds to the nearest whole number and scales back: d = 2.3456 and n = 2
		// give dd = 100, Math.round(234.56) = 235, result 2.35. A negative n truncates the power
		// to 0, and the division then yields NaN.
		long dd = (long) Math.pow(10, n);
		return (double) (Math.round(d * dd)) / dd;
	}
  
}
