/*
 * Models a fluid made of several fluid types, each held with a percentage share in a map keyed by
 * fluid type. Shares enter through setShare, which drops non-positive values and rejects values
 * above 100. fromXml feeds each serialized component back through setShare. toXml and fromXml both
 * skip the component list when CalculatorBase does not report the fluid type as custom, and
 * isMissingFields requires components only for custom types. Equality, hashing and validate look
 * only at the component map.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.fluid.provider.CalculatorBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FluidMix extends Fluid {

	/**
	 * Maps each FluidType to its share as a Double; setShare is the only shown method that adds
	 * entries, so every stored value has passed its range checks.
	 */
	private java.util.Map mixComponents = new HashMap();

	/**
	 * A share of zero or less removes the type instead of storing it, so setShare(t, 0) is how a
	 * component is dropped; for a type not in the map it does nothing. Any other value replaces
	 * the previous share for that type, so repeated calls never create duplicates.
	 */
	public final void setShare(FluidType fluidType, double share) {
		if (share <= 0D) {
			if (mixComponents.containsKey(fluidType)) {
				mixComponents.remove(fluidType);
			}
			return;
		}
		// The check applies to each component on its own: 60 for one type and 60 for another are
		// both accepted, and getTotalShare then reports 120 as is.
		if (share > 100) {
			throw new IllegalArgumentException("the share of " + share + " % for fluid type '"
					+ fluidType + "' is too large");
		}
		mixComponents.put(fluidType, Double.valueOf(share));
	}

	/**
	 * Returns a new list, so callers can change it without touching the map; the order follows
	 * HashMap iteration, not insertion order.
	 */
	public final java.util.List getFluidTypes() {
		return new ArrayList(mixComponents.keySet());
	}

	/**
	 * Returns null for a type that has no share, including one removed by a non-positive setShare.
	 */
	public final Double getShare(FluidType fluidType) {
		return (Double) mixComponents.get(fluidType);
	}

	public final void clearComponents() {
		mixComponents.clear();
	}

	/**
	 * Sums the stored shares without normalizing them: with 40 and 35 stored it returns 75, and an
	 * empty map gives 0.
	 */
	public final double getTotalShare() {
		double sum = 0D;
		for (Iterator iter = mixComponents.entrySet().iterator(); iter.hasNext();) {
			java.util.Map.Entry element = (java.util.Map.Entry) iter.next();
			sum += ((Double) element.getValue()).doubleValue();
		}
		return sum;
	}

	@Override
	public final String describe(int level) {
		StringBuilder buffer = new StringBuilder();
		String nintus = "";
		for (int i = 0; i < level; ++i) {
			nintus += "\t";
		}
		buffer.append(super.describe(level));

		// Component lines sit one level deeper than the base description: at level 1 the
		// mixComponents line gets two tabs and each key and value line gets four.
		level += 1;
		String indent = "";
		for (int i = 0; i < level; ++i) {
			indent += "\t";
		}

		buffer.append('\n');
		buffer.append(indent);
		buffer.append("mixComponents");
		Map afield = mixComponents;
		// The printed hex number is the map's content-based hash, so two maps with equal entries
		// print the same value.
		buffer.append(" [@").append(Integer.toHexString(mixComponents.hashCode())).append(']');

		buffer.append('\n');
		buffer.append(indent);
		buffer.append('\t');
		buffer.append("map size [").append(mixComponents.size()).append(']');
		for (Iterator iter = mixComponents.keySet().iterator(); iter.hasNext();) {
			Object element = iter.next();
			Object value = mixComponents.get(element);
			buffer.append("\n\n");
			buffer.append(indent);
			buffer.append('\t');
			buffer.append('\t');
			buffer.append("key ");
			if (element == null) {
				buffer.append(" [null]");
			} else {
				buffer.append(" [").append(element).append(']');
			}

			buffer.append('\n');
			buffer.append(indent);
			buffer.append('\t');
			buffer.append('\t');
			buffer.append("value ");
			if (value == null) {
				buffer.append(" [null]");
			} else {
				buffer.append(" [@").append(Integer.toHexString(value.hashCode())).append(']');
				buffer.append('\n');
				buffer.append(indent);
				buffer.append('\t');
				buffer.append('\t').append('\t');
				buffer.append(value);
			}

		}

		return buffer.toString();
	}

	@Override
	public void toXml(Element element, Document doc) {
		// The base class writes its own content first; this method then adds the version attribute
		// that fromXml checks for 1.
		super.toXml(element, doc);

		element.setAttribute("version", Long.toString(1L));

		// The runtime class of a FluidMix is never Fluid.class itself, so the serializedClass
		// element with the class name is written for every instance.
		if (!getClass().equals(Fluid.class)) {

			Element e_instanceOf = doc.createElement("serializedClass");
			e_instanceOf.setTextContent(getClass().getName());
			element.appendChild(e_instanceOf);

		}

		// For a non-custom type no mix element is written, matching fromXml, which stops after
		// reading the type in that case.
		if (!CalculatorBase.isCustom(fluidType)) {
			return;
		}

		Element e_mix = doc.createElement("mix");
		element.appendChild(e_mix);

		// Each entry becomes a component element with a fluid child holding the type's toString
		// text and a share child filled by CoreUtils.writeXml.
		for (Iterator iter = mixComponents.entrySet().iterator(); iter.hasNext();) {
			java.util.Map.Entry element_mixComponents = (java.util.Map.Entry) iter.next();

			Element e_component = doc.createElement("component");
			e_mix.appendChild(e_component);

			{
				Element e_fluid = doc.createElement("fluid");
				e_fluid.setTextContent(((FluidType) element_mixComponents.getKey()).toString());
				e_component.appendChild(e_fluid);
			}

			{
				Element e_component2 = doc.createElement("share");

				CoreUtils.writeXml(element_mixComponents.getValue(), e_component2, doc, logger);

				e_component.appendChild(e_component2);
			}

		}

	}

	public static Fluid fromXml(Element element) {

		// The version is checked on the incoming element before any field is read.
		CoreUtils.verifyLongAttribute((long) 1, element, "version", Fluid.class);

		FluidMix mtx = new FluidMix();

		mtx.setFluidType(CoreUtils.readEnum(element, "type", FluidType.class, true));

		// A non-custom type returns here with only the fluid type set; category, aggregate type,
		// name, formula and components keep their defaults.
		if (!CalculatorBase.isCustom(mtx.getFluidType())) {
			return mtx;
		}

		mtx.setCategory(CoreUtils.readEnum(element, "category", FluidCategory.class, true));

		mtx.setAggregateType(CoreUtils.readEnum(element, "aggregateType", AggregateType.class,
				true));

		{
			Element e_name = CoreUtils.requireChild(element, "name");

			LanguageResource lr = LanguageResource.fromXml(e_name, String.class);
			// A language resource whose current text is empty is stored as a null name, the same
			// as a missing resource.
			mtx.setName(lr != null && ((String) lr.getCurrentResource()).length() != 0 ? lr : null);
		}

		{
			Element e_formula = CoreUtils.requireChild(element, "formula");

			final String value = e_formula.getTextContent().trim();
			// Formula text that is empty after trimming is stored as null.
			mtx.setFormula(value.length() == 0 ? null : value);
		}

		{
			Element e_mix = CoreUtils.requireChild(element, "mix");

			// Components are read in document order by walking component siblings, and each one
			// goes through setShare. A share of 0 or below is dropped, a repeated fluid keeps the
			// last share, and a share above 100 stops parsing with IllegalArgumentException.
			Element e_component = CoreUtils.findChild(e_mix, "component");
			while (e_component != null) {

				mtx.setShare(CoreUtils.readEnum(e_component, "fluid", FluidType.class, true),
						CoreUtils.getDoubleValue(e_component, "share"));

				e_component = CoreUtils.findNextSibling(e_component, "component");
			}

		}

		return mtx;
	}

	@Override
	public final boolean isMissingFields() {

		if (super.isMissingFields()) {
			return true;
		}

		// A non-custom type counts as complete once the base fields are; only custom types need at
		// least one component.
		if (!CalculatorBase.isCustom(fluidType)) {
			return false;
		}

		// A custom type with an empty map, for example after clearComponents, counts as missing
		// fields.
		if (mixComponents.isEmpty()) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// Only the component map feeds the hash, matching validate, which compares nothing else.
		result = prime * result + mixComponents.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object other) {
		return this.validate(other, null, false);
	}

	@Override
	public final boolean validate(Object other, Logger logger, boolean verbose) {

		// A logger is created only when verbose output is wanted and none was passed, so
		// non-verbose calls never touch a logger.
		if (verbose && logger == null)
			logger = LoggerFactory.getLogger(getClass());

		if (this == other) {
			return true;
		}

		if (other == null) {
			if (verbose)
				logger.debug("[" + getClass() + "] compared instance is null");
			return false;
		}

		if (!(other instanceof FluidMix)) {
			if (verbose)
				logger.debug("[" + getClass() + "] compared instance is of wrong class ["
						+ other.getClass() + "]");
			return false;
		}

		FluidMix castedOther = (FluidMix) other;

		{
			Map otherField = castedOther.mixComponents;

			// Equal sizes plus every key of this map being present in the other mean both maps
			// hold the same key set, so one pass over this map's keys is enough.
			if (mixComponents.size() != castedOther.mixComponents.size()) {
				if (verbose)
					logger.debug("[" + getClass() + "] field [mixComponents] maps are not the same size. this="
							+ (mixComponents.size()) + ", other=" + (castedOther.mixComponents.size()));
				return false;
			}

			for (Iterator it = mixComponents.keySet().iterator(); it.hasNext();) {
				Object key = it.next();

				if (!castedOther.mixComponents.containsKey(key)) {
					if (verbose)
						logger.debug("[" + getClass()
								+ "] field [mixComponents] map-key ["
								+ (key) + "] is not found in other map");
					return false;
				}

				Object value = mixComponents.get(key);
				Object castedOther_value = castedOther.mixComponents.get(key);

				if (value == null) {
					if (castedOther_value == null) {
						continue;
					}

					if (verbose)
						logger.debug("["
								+ getClass()
								+ "] field [mixComponents] map-key ["
								+ (key)
								+ "] "
								+ "value is null but other value is not null ["
								+ (castedOther_value)
								+ "]");

					return false;

				}

				if (castedOther_value == null) {

					if (verbose)
						logger.debug("["
								+ getClass()
								+ "] field [mixComponents] map-key ["
								+ (key)
								+ "] "
								+ "value is not null ["
								+ (value)
								+ "] but other value is null");

					return false;
				}

				// Values that implement Checker are compared through their own validate, so
				// details get logged. Other values, such as the Doubles that setShare stores, use
				// equals: 50.0 and 50.0 match, and no tolerance is applied.
				if (value instanceof Checker) {

					if (!((Checker) value).validate(castedOther_value, logger, verbose)) {
						if (verbose)
							logger.debug("[" + getClass() + "] field [" + ("mixComponents")
									+ "] map-key [" + (key)
									+ "] values are not equal. this=[" + (value)
									+ "], other=[" + (castedOther_value) + "]");
						return false;
					}
				} else {

					if (!value.equals(castedOther_value)) {
						if (verbose)
							logger.debug("[" + getClass() + "] field [" + ("mixComponents")
									+ "] map-key [" + (key)
									+ "] values are not equal. this=[" + (value)
									+ "], other=[" + (castedOther_value) + "]");
						return false;
					}

				}
			}

		}
		return true;
	}
}
