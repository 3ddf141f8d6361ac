/*
 * Captures the state of a sizing session in plain fields, writes it to an XML string and reads it
 * back, and rebuilds fluid and flow states from it. The fields are the measuring principle type,
 * the fluid, three fluid attribute lists, the flow data, the sizing result, meter parameters,
 * preselected features and project data. fromSizingSession copies a session's states into the
 * fields, and toXml and fromXml move those fields to and from a document whose root carries
 * serialVersionUID as its version. Restoring is split: toSizingSession only initializes the
 * session with the stored principle type. getFluidState*, getFlowState and the plain getters then
 * rebuild or return the rest, using the session's fluid and physical attribute providers.
 */
package com.garnelor.kross.core.model.persistable;

import com.garnelor.kross.core.FluidProvider;
import com.garnelor.kross.core.MeasuringPrinciple;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.exceptions.WrappedExceptionStatus;
import com.garnelor.kross.core.model.fat.FatPhysicalAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.model.stateful.StatefulPhysicalAttribute;
import com.garnelor.kross.core.model.stateful.StatefulPhysicalAttribute.CalculationState;
import com.garnelor.kross.core.model.stateful.StatefulPhysicalAttribute.InputState;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.core.util.XmlHelper;
import com.garnelor.kross.gui.common.FlowState;
import com.garnelor.kross.gui.common.FluidState;
import com.garnelor.kross.gui.common.SizingSession;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MeasuringTask implements Serializable
{
	/**
	 * Also written as the "version" attribute of the XML root in toXml and checked by
	 * XmlHelper.checkVersion in fromXml, so changing it affects Java serialization and saved XML
	 * files alike.
	 */
	private static final long serialVersionUID = 4L;

	/**
	 * Passed into the XmlHelper persist and create calls so their messages go to this class's log.
	 */
	private final Logger logger = LoggerFactory.getLogger(MeasuringTask.class);

	protected MeasuringPrincipleType measuringPrincipleType;
	protected Fluid fluid;
	/**
	 * Attributes of the normal fluid state. Null means no state was captured or loaded. toXml
	 * writes nothing for an empty list, so an empty list saved this way reloads as null.
	 */
	protected List<FluidAttributeData> fluidAttributes;
	/**
	 * Same layout as fluidAttributes, taken from the minimal fluid state.
	 */
	protected List<FluidAttributeData> fluidAttributesMinimal;
	/**
	 * Same layout as fluidAttributes, taken from the maximal fluid state.
	 */
	protected List<FluidAttributeData> fluidAttributesMaximal;
	/**
	 * Minimum and maximum flow. After fromXml it is never null, though both ends may be.
	 */
	protected Range<Double> flowRange;
	/**
	 * Value of the nominal flow attribute. flowUnit and flowType come from the same attribute.
	 */
	protected Double flowNominal;
	protected Unit flowUnit;
	protected FlowType flowType;
	protected NormCondition normCondition;
	/**
	 * Whenever a flow state was captured this is non-null. It may hold a null attribute with
	 * CalculationState.uninitialized when the flow state had no norm density.
	 */
	protected FluidAttributeData normDensity;
	protected SizingResult sizingResult;
	protected Map<String, Object> meterParameterValues;			//	templateParameterId/object
	protected ProjectData projectData;
	protected Map<String, Long> meterPreselectedFeatureValues;	//	featureId/featureValueId

	/**
	 * Holds a physical attribute and its three state values without the stateful wrapper, so they
	 * can be written to XML and later reapplied to a freshly built StatefulPhysicalAttribute. As a
	 * non-static inner class each instance keeps a reference to its enclosing MeasuringTask.
	 */
	protected class FluidAttributeData
	{
		public PhysicalAttribute physicalAttribute;
		public StatefulPhysicalAttribute.CalculationState calculationState;
		public StatefulPhysicalAttribute.InputState inputState;
		public PhysicalAttributeCalculationType calculationType;

		/**
		 * All four fields start as null.
		 */
		public FluidAttributeData()
		{
			this.clear();
		}

		public void clear()
		{
			this.physicalAttribute = null;
			this.calculationState = null;
			this.inputState = null;
			this.calculationType = null;
		}
	}

	/**
	 * Nulls every field. fromSizingSession and fromXml call this first, so no value from an
	 * earlier capture or load survives a new one.
	 */
	public void clear()
	{
		this.measuringPrincipleType = null;
		this.fluid = null;
		this.fluidAttributes = null;
		this.fluidAttributesMinimal = null;
		this.fluidAttributesMaximal = null;
		this.flowRange = null;
		this.flowNominal = null;
		this.flowUnit = null;
		this.flowType = null;
		this.normCondition = null;
		this.normDensity = null;
		this.sizingResult = null;
		this.meterParameterValues = null;
		this.projectData = null;
		this.meterPreselectedFeatureValues = null;
	}

	/**
	 * Converts each stateful attribute of the state into a FluidAttributeData and returns null for
	 * a null state. The fluid is only stored while this.fluid is still null, so across the three
	 * calls in fromSizingSession the first state that yields a non-null fluid supplies it.
	 */
	protected List<FluidAttributeData> fromFluidState(FluidState fluidState, boolean setFluid, MeasuringPrinciple measuringPrinciple)
	{
		if (fluidState == null)
			return null;

		if (setFluid && this.fluid == null)
			this.fluid = (fluidState.getFluid() != null ? fluidState.getFluid() : null);

		List<FluidAttributeData> fluidAttributeDataList = new ArrayList<>();
		for (StatefulPhysicalAttribute statefulPhysicalAttribute : fluidState.getAllAttributes())
		{
			FluidAttributeData fluidAttributeData = new FluidAttributeData();
			fluidAttributeData.physicalAttribute = statefulPhysicalAttribute.getPhysicalAttribute();
			fluidAttributeData.calculationState = statefulPhysicalAttribute.getCalculationState();
			fluidAttributeData.inputState = statefulPhysicalAttribute.getInputState();
			fluidAttributeData.calculationType = statefulPhysicalAttribute.getCalculationType();
			fluidAttributeDataList.add(fluidAttributeData);
		}

		// With a principle the saved order follows the principle's ranking of attribute types;
		// without one it keeps the iteration order of getAllAttributes. The comparator
		// dereferences physicalAttribute, so every attribute must have one when sorting.
		if (measuringPrinciple != null)
		{
			Collections.sort(fluidAttributeDataList, new Comparator<FluidAttributeData>()
			{
				@Override
				public int compare(FluidAttributeData attribute1, FluidAttributeData attribute2)
				{
					PhysicalAttributeType type1 = attribute1.physicalAttribute.getType();
					PhysicalAttributeType type2 = attribute2.physicalAttribute.getType();
					return measuringPrinciple.comparePhysicalAttributeTypes(type1, type2);
				}
			});
		}

		return fluidAttributeDataList;
	}

	/**
	 * Replaces all stored data with a snapshot of the given session and states; any of the states,
	 * maps and objects may be null, but sizingSession may not. The two maps are copied into new
	 * HashMaps, so later changes to the caller's maps do not reach this task, while the map
	 * values, sizingResult and projectData are kept by reference. The method returns true on every
	 * path.
	 */
	public boolean fromSizingSession(SizingSession sizingSession, FluidState fluidState, FluidState fluidStateMinimal, FluidState fluidStateMaximal,
									 FlowState flowState, SizingResult sizingResult, Map<String, Object> meterParameterValues, Map<String, Long> meterPreselectedFeatureValues,
									 ProjectData projectData)
	{
		this.clear();

		// Null when the session has no measuring principle.
		this.measuringPrincipleType = (sizingSession.getMeasuringPrinciple() != null ? sizingSession.getMeasuringPrinciple().getType() : null);

		// All three calls pass true for setFluid, so the fluid can come from whichever of the
		// three states first supplies one.
		this.fluidAttributes = this.fromFluidState(fluidState, true, sizingSession.getMeasuringPrinciple());
		this.fluidAttributesMinimal = this.fromFluidState(fluidStateMinimal, true, sizingSession.getMeasuringPrinciple());
		this.fluidAttributesMaximal = this.fromFluidState(fluidStateMaximal, true, sizingSession.getMeasuringPrinciple());

		// With a null flowState every flow field, including normDensity, stays null after clear.
		if (flowState != null)
		{
			if (flowState.getFlowRange() != null)
				this.flowRange = new Range<Double>(flowState.getFlowRange().getMin(), flowState.getFlowRange().getMax());
			if (flowState.getNominalFlow() != null)
			{
				this.flowNominal = flowState.getNominalFlow().getPhysicalAttribute().getValue();
				// The nominal flow's attribute must be a FlowAttribute, otherwise the cast throws
				// ClassCastException.
				this.flowType = ((FlowAttribute)flowState.getNominalFlow().getPhysicalAttribute()).getFlowType();
				this.flowUnit = flowState.getNominalFlow().getPhysicalAttribute().getUnit();
			}
			this.normCondition = flowState.getNormCondition();
			// A placeholder is created even without a norm density, so normDensity is non-null
			// whenever flowState is.
			this.normDensity = new FluidAttributeData();
			if (flowState.getNormDensity() != null)
			{
				this.normDensity.physicalAttribute = flowState.getNormDensity().getPhysicalAttribute();
				this.normDensity.calculationState = flowState.getNormDensity().getCalculationState();
				this.normDensity.inputState = flowState.getNormDensity().getInputState();
				this.normDensity.calculationType = flowState.getNormDensity().getCalculationType();
			}
			else
			{
				this.normDensity.physicalAttribute = null;
				this.normDensity.calculationState = CalculationState.uninitialized;
				this.normDensity.inputState = null;
				this.normDensity.calculationType = null;
			}
		}
		this.sizingResult = sizingResult;
		this.projectData = projectData;

		if (meterParameterValues != null)
		{
			this.meterParameterValues = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : meterParameterValues.entrySet())
			{
				this.meterParameterValues.put(entry.getKey(), entry.getValue());
			}
		}
		if (meterPreselectedFeatureValues != null)
		{
			this.meterPreselectedFeatureValues = new HashMap<String, Long>();
			for (Map.Entry<String, Long> entry : meterPreselectedFeatureValues.entrySet())
			{
				this.meterPreselectedFeatureValues.put(entry.getKey(), entry.getValue());
			}
		}
		return true;
	}

	/**
	 * Only the principle type is restored here. Fluid and flow states are rebuilt by the separate
	 * getFluidState*, getFlowState calls.
	 */
	public void toSizingSession(SizingSession sizingSession) throws StatusException
	{
		sizingSession.init(this.measuringPrincipleType);
	}

	/**
	 * Rebuilds the normal fluid state, or returns null if none was stored.
	 */
	public FluidState getFluidState(SizingSession sizingSession) throws StatusException
	{
		return this.getFluidState(sizingSession, this.fluidAttributes);
	}

	/**
	 * Rebuilds the minimal fluid state, or returns null if none was stored.
	 */
	public FluidState getFluidStateMinimal(SizingSession sizingSession) throws StatusException
	{
		return this.getFluidState(sizingSession, this.fluidAttributesMinimal);
	}

	/**
	 * Rebuilds the maximal fluid state, or returns null if none was stored.
	 */
	public FluidState getFluidStateMaximal(SizingSession sizingSession) throws StatusException
	{
		return this.getFluidState(sizingSession, this.fluidAttributesMaximal);
	}

	/**
	 * Returns null when no fluid or no list is stored. Otherwise asks the session for a fresh
	 * FluidState for the stored fluid, then for each of its attributes finds the loaded entry of
	 * the same type and replaces the attribute with one built from the saved value and states.
	 */
	protected FluidState getFluidState(SizingSession sizingSession, List<FluidAttributeData> fluidAttributeDataList) throws StatusException
	{
		if (this.fluid == null || fluidAttributeDataList == null)
			return null;

		// Enrichment changes the stored fluid object itself, before the session builds a state
		// from it.
		if (this.fluid.canBeEnriched() && sizingSession.getFluidProvider() != null)
			sizingSession.getFluidProvider().enrichFluid(this.fluid);

		FluidState fluidState = sizingSession.initializeFluidState(this.fluid);

		List<StatefulPhysicalAttribute> newStatefulPhysicalAttributes = new ArrayList<>();
		Collection<StatefulPhysicalAttribute> currentAttributes = fluidState.getAllAttributes();
		// A size mismatch is only fatal when the fresh state has more attributes. For example, 5
		// fresh and 4 loaded throws, while 4 fresh and 5 loaded logs a warning and the extra
		// loaded entry is never used.
		if (currentAttributes.size() != fluidAttributeDataList.size())
		{
			String errorMsg = "current attributes " + currentAttributes.size() + ":";
			for (StatefulPhysicalAttribute a : currentAttributes)
			{
				// Each type lookup is guarded so a null attribute only shows as "null?" in the
				// diagnostic text instead of aborting the message.
				try
				{
					errorMsg += " " + a.getPhysicalAttribute().getType();
				}
				catch (Exception exc)
				{
					errorMsg += " " + "null?";
				}
			}
			errorMsg += "\n" + "loaded attributes " + fluidAttributeDataList.size() + ": ";
			for (FluidAttributeData a : fluidAttributeDataList)
			{
				try
				{
					errorMsg += " " + a.physicalAttribute.getType();
				}
				catch (Exception exc)
				{
					errorMsg += " " + "null?";
				}
			}
			if (currentAttributes.size() > fluidAttributeDataList.size())
			{
				logger.error("attributes not equal.\n" + errorMsg);
				throw new RuntimeException("fluid attributes [" + currentAttributes.size() + "] has smaller size as loaded Attributes [" + fluidAttributeDataList.size() + "] for fluid " + this.fluid.getType());
			}
			else
			{
				logger.warn("attributes not equal.\n" + errorMsg);
			}
		}
		FluidProvider fluidProvider = sizingSession.getFluidProvider();
		// Matching is by attribute type and the first loaded entry of a type wins. A fresh
		// attribute with no match throws even when both sizes are equal, e.g. 3 and 3 with one
		// differing type.
		for (StatefulPhysicalAttribute statefulPhysicalAttribute : currentAttributes)
		{
			boolean attributeFound = false;
			for (FluidAttributeData fluidAttributeData : fluidAttributeDataList)
			{
				PhysicalAttribute attribute = fluidAttributeData.physicalAttribute;
				if (attribute.getType() == statefulPhysicalAttribute.getPhysicalAttribute().getType())
				{
					FatPhysicalAttribute fatPhysicalAttribute = sizingSession.getPhysicalAttributeProvider().enrichPhysicalAttribute(attribute);
					StatefulPhysicalAttribute newStatefulPhysicalAttribute = new StatefulPhysicalAttribute(fatPhysicalAttribute);
					// copyDataFrom runs before the saved calculation state, input state and
					// calculation type are applied, so those three saved values are what the new
					// attribute ends up with.
					newStatefulPhysicalAttribute.copyDataFrom(statefulPhysicalAttribute);
					// Manual editing counts as allowed only when a fluid provider exists and
					// permits manual change of this attribute type.
					this.updatePhysicalAttributeState(newStatefulPhysicalAttribute, fluidAttributeData.calculationState, fluidAttributeData.inputState,
							fluidProvider != null && fluidProvider.canBeManuallyChanged(attribute.getType()));
					newStatefulPhysicalAttribute.setCalculationType(fluidAttributeData.calculationType);
					newStatefulPhysicalAttribute.setStati(null);
					newStatefulPhysicalAttributes.add(newStatefulPhysicalAttribute);
					attributeFound = true;
					break;
				}
			}
			if (!attributeFound)
				throw new RuntimeException("attribute " + statefulPhysicalAttribute.getPhysicalAttribute().getType() + " could not be found in loaded attributes");
		}
		// Attributes are written into the state only after every one was matched, so a missing
		// attribute throws before the fresh state is changed.
		for (StatefulPhysicalAttribute statefulPhysicalAttribute : newStatefulPhysicalAttributes)
		{
			fluidState.setAttribute(statefulPhysicalAttribute);
		}

		return fluidState;
	}

	/**
	 * Rebuilds a FlowState from the stored flow fields and returns null when none of range,
	 * nominal flow or type, and norm condition is present. For example, a task captured with a
	 * null flowState yields null, whereas a task loaded by fromXml always has flowRange and yields
	 * a FlowState.
	 */
	public FlowState getFlowState(SizingSession sizingSession) throws StatusException
	{
		FlowState flowState = new FlowState();

		boolean wasDataSet = false;
		if (this.flowRange != null)
		{
			wasDataSet = true;
			flowState.setFlowRange(new Range<Double>(flowRange.getMin(), flowRange.getMax()));
		}
		// The nominal flow attribute is created when either the value or the flow type is stored,
		// with flowUnit possibly null. For a stored value of 12.5 the state becomes entered and,
		// with no input state given, the input state becomes manually_unlocked if the attribute is
		// calculable, else unlocked.
		if (this.flowType != null || this.flowNominal != null)
		{
			FlowAttribute nominalFlow = (FlowAttribute)PhysicalAttributeFactory.createPhysicalAttribute(PhysicalAttributeType.FLOW_RATE, this.flowUnit, flowNominal);
			nominalFlow.setFlowType(flowType);
			StatefulPhysicalAttribute statefulNominalFlow = new StatefulPhysicalAttribute(sizingSession.getPhysicalAttributeProvider().enrichPhysicalAttribute(nominalFlow));
			this.updatePhysicalAttributeState(statefulNominalFlow, this.flowNominal == null ? CalculationState.uninitialized : CalculationState.entered, null, true);
			statefulNominalFlow.setStati(null);
			flowState.setNominalFlow(statefulNominalFlow);
			wasDataSet = true;
		}
		// The norm density is only restored together with a norm condition; without one a stored
		// normDensity is not used.
		if (normCondition != null)
		{
			wasDataSet = true;
			flowState.setNormCondition(normCondition);
			if (this.normDensity != null && this.normDensity.physicalAttribute != null)
			{
				StatefulPhysicalAttribute statefulNormDensity = new StatefulPhysicalAttribute(sizingSession.getPhysicalAttributeProvider().enrichPhysicalAttribute(this.normDensity.physicalAttribute));
				this.updatePhysicalAttributeState(statefulNormDensity, this.normDensity.calculationState, this.normDensity.inputState, true);
				statefulNormDensity.setCalculationType(this.normDensity.calculationType);
				statefulNormDensity.setStati(null);
				flowState.setNormDensity(statefulNormDensity);
			}
			else
			{
				flowState.setNormDensity(null);
			}
		}

		if (wasDataSet)
			return flowState;
		else
			return null;
	}

	/**
	 * A null calculation state is treated as uninitialized. An explicit input state always wins;
	 * otherwise it is derived from the calculation state: calculated gives locked or
	 * always_locked, and entered gives manually_unlocked only when editable and calculable, else
	 * unlocked. uninitialized gives uninitialized, and any other calculation state leaves the
	 * input state untouched.
	 */
	protected void updatePhysicalAttributeState(StatefulPhysicalAttribute physicalAttribute, CalculationState calculationState, InputState inputState, boolean canBeManuallyEdited)
	{
		physicalAttribute.setCalculationState(calculationState == null ? CalculationState.uninitialized : calculationState);
		if (inputState != null)
			physicalAttribute.setInputState(inputState);
		else
		{
			switch (physicalAttribute.getCalculationState())
			{
				case calculated:
					physicalAttribute.setInputState(canBeManuallyEdited ? InputState.locked : InputState.always_locked);
					break;

				case entered:
					physicalAttribute.setInputState(canBeManuallyEdited && physicalAttribute.isCalculable() ? InputState.manually_unlocked : InputState.unlocked);
					break;

				case uninitialized:
					physicalAttribute.setInputState(InputState.uninitialized);
					break;

				default:
			}
		}
	}

	/**
	 * Builds a DOM document with root "kross" and one element per non-null field, then serializes
	 * it with indentation, an XML declaration and utf8 encoding. The "flow" element is always
	 * written, even when empty. Any exception is logged and rethrown as a StatusException with the
	 * key "save.error.convertToXML".
	 */
	public String toXml() throws StatusException
	{
		try
		{
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document xmlDocument = documentBuilder.newDocument();
			Element xmlRoot = xmlDocument.createElement("kross");
			xmlDocument.appendChild(xmlRoot);
			xmlRoot.setAttribute("version", Long.toString(MeasuringTask.serialVersionUID));

			if (this.measuringPrincipleType != null)
			{
				Element xmlMeasuringPrincipleType = xmlDocument.createElement("measuringPrinciple");
				xmlRoot.appendChild(xmlMeasuringPrincipleType);
				xmlMeasuringPrincipleType.setTextContent(this.measuringPrincipleType.toString());
			}

			if (this.fluid != null)
			{
				Element xmlFluid = xmlDocument.createElement("fluid");
				xmlRoot.appendChild(xmlFluid);
				this.fluid.toXml(xmlFluid, xmlDocument);
			}

			this.toXmlFluidAttributeDataList(xmlDocument, xmlRoot, this.fluidAttributes, "fluidAttributes");
			this.toXmlFluidAttributeDataList(xmlDocument, xmlRoot, this.fluidAttributesMinimal, "fluidAttributesMinimal");
			this.toXmlFluidAttributeDataList(xmlDocument, xmlRoot, this.fluidAttributesMaximal, "fluidAttributesMaximal");

			Element xmlFlow = xmlDocument.createElement("flow");
			xmlRoot.appendChild(xmlFlow);
			Element xmlValue;
			if (this.flowRange != null)
			{
				if (this.flowRange.getMin() != null)
				{
					xmlValue = xmlDocument.createElement("minimum");
					xmlFlow.appendChild(xmlValue);
					xmlValue.setTextContent(this.flowRange.getMin().toString());
				}
				if (this.flowRange.getMax() != null)
				{
					xmlValue = xmlDocument.createElement("maximum");
					xmlFlow.appendChild(xmlValue);
					xmlValue.setTextContent(this.flowRange.getMax().toString());
				}
			}
			if (this.flowNominal != null)
			{
				xmlValue = xmlDocument.createElement("nominal");
				xmlFlow.appendChild(xmlValue);
				xmlValue.setTextContent(this.flowNominal.toString());
			}
			if (this.flowType != null)
			{
				xmlValue = xmlDocument.createElement("type");
				xmlFlow.appendChild(xmlValue);
				xmlValue.setTextContent(this.flowType.toString());
			}
			if (this.flowUnit != null)
			{
				xmlValue = xmlDocument.createElement("unit");
				xmlFlow.appendChild(xmlValue);
				this.flowUnit.toXml(xmlValue, xmlDocument);
			}
			if (this.normCondition != null)
			{
				xmlValue = xmlDocument.createElement("normCondition");
				xmlFlow.appendChild(xmlValue);
				this.normCondition.toXml(xmlValue, xmlDocument);
			}
			if (this.normDensity != null)
			{
				this.toXmlFluidAttributeData(xmlDocument, xmlFlow, this.normDensity, "normDensity");
			}

			if (this.sizingResult != null)
			{
				Element xmlSizingResult = xmlDocument.createElement("sizingResult");
				xmlRoot.appendChild(xmlSizingResult);
				this.sizingResult.toXml(xmlSizingResult, xmlDocument);
			}

			if (this.projectData != null)
			{
				// The element is named after the object's runtime class, while fromXml looks only
				// for an element named after ProjectData, so the value is read back only when
				// those names agree.
				Element xmlProjectData = xmlDocument.createElement(this.projectData.getClass().getSimpleName());
				xmlRoot.appendChild(xmlProjectData);
				this.projectData.toXml(xmlProjectData, xmlDocument);
			}

			if (this.meterParameterValues != null && !this.meterParameterValues.isEmpty())
			{
				Element xmlMeterParameterValues = xmlDocument.createElement("meterParameterValues");
				xmlRoot.appendChild(xmlMeterParameterValues);
				for (Map.Entry<String, Object> entry : this.meterParameterValues.entrySet())
				{
					Element xmlMeterParameterValue = xmlDocument.createElement("meterParameterValue");
					xmlMeterParameterValues.appendChild(xmlMeterParameterValue);

					Element xmlParameterId = xmlDocument.createElement("parameterId");
					xmlMeterParameterValue.appendChild(xmlParameterId);
					xmlParameterId.setTextContent(entry.getKey());

					Element xmlParameterValue = xmlDocument.createElement("value");
					xmlMeterParameterValue.appendChild(xmlParameterValue);
					// A null value is written as an empty element whose class attribute is "null",
					// which fromXml turns back into null.
					if (entry.getValue() != null)
					{
						XmlHelper.persistObject(entry.getValue(), xmlParameterValue, xmlDocument, this.logger);
						// The concrete class name is stored so fromXml can load that class and
						// recreate the value from the element.
						xmlParameterValue.setAttribute("class", entry.getValue().getClass().getName());
					}
					else
						xmlParameterValue.setAttribute("class", "null");
				}
			}

			if (this.meterPreselectedFeatureValues != null && !this.meterPreselectedFeatureValues.isEmpty())
			{
				Element xmlMeterPreselectedFeatureValues = xmlDocument.createElement("meterPreselectedFeatureValues");
				xmlRoot.appendChild(xmlMeterPreselectedFeatureValues);
				for (Map.Entry<String, Long> entry : this.meterPreselectedFeatureValues.entrySet())
				{
					Element xmlMeterPreselectedFeatureValue = xmlDocument.createElement("meterPreselectedFeatureValue");
					xmlMeterPreselectedFeatureValues.appendChild(xmlMeterPreselectedFeatureValue);

					Element xmlFeatureId = xmlDocument.createElement("featureId");
					xmlMeterPreselectedFeatureValue.appendChild(xmlFeatureId);
					xmlFeatureId.setTextContent(entry.getKey());

					Element xmlFeatureValueId = xmlDocument.createElement("featureValueId");
					xmlMeterPreselectedFeatureValue.appendChild(xmlFeatureValueId);
					// A null feature value makes toString throw here, and the catch below reports
					// it as a StatusException.
					xmlFeatureValueId.setTextContent(entry.getValue().toString());
				}
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf8");
			StringWriter stringWriter = new StringWriter();
			StreamResult result = new StreamResult(stringWriter);
			DOMSource source = new DOMSource(xmlDocument);
			transformer.transform(source, result);

			return stringWriter.toString();
		}
		catch (Exception exc)
		{
			logger.error("unhandled exception", exc);
			throw new StatusException(new WrappedExceptionStatus(exc, "save.error.convertToXML"));
		}
	}

	/**
	 * Clears all fields, checks the root version against serialVersionUID, then reads each
	 * optional section; a missing element leaves its field null. Malformed content can surface as
	 * a RuntimeException rather than StatusException: an unknown class, an unknown enum name from
	 * valueOf, or a number Double.parseDouble rejects.
	 */
	public void fromXml(Document xmlDocument) throws StatusException
	{
		this.clear();
		Element xmlRoot = xmlDocument.getDocumentElement();
		XmlHelper.checkVersion(MeasuringTask.serialVersionUID, xmlRoot, "version", MeasuringTask.this.getClass());

		Element xmlMeasuringPrincipleType = XmlHelper.getFirstChild(xmlRoot, "measuringPrinciple");
		if (xmlMeasuringPrincipleType != null)
		{
			this.measuringPrincipleType = MeasuringPrincipleType.valueOf(xmlMeasuringPrincipleType.getTextContent().trim());
		}

		Element xmlFluid = XmlHelper.getFirstChild(xmlRoot, "fluid");
		if (xmlFluid != null)
		{
			// The class defaults to Fluid unless a serializedClass child names another one. It is
			// loaded without initialization through this class's loader and must be assignable to
			// Fluid, otherwise a RuntimeException is thrown.
			String className = Fluid.class.getName();
			Element xmlClassName = XmlHelper.getFirstChild(xmlFluid, "serializedClass");
			if (xmlClassName != null)
			{
				className = xmlClassName.getTextContent();
			}
			Class<?> valueClass;
			try
			{
				valueClass = Class.forName(className, false, MeasuringTask.class.getClassLoader());
			}
			catch (ClassNotFoundException exc)
			{
				logger.error("could not find searialized class '" + className + "'", exc);
				throw new RuntimeException("could not find serialized class '" + className + "'", exc);
			}
			if (!Fluid.class.isAssignableFrom(valueClass))
			{
				logger.error("serialized class '" + className + "' is not a fluid");
				throw new RuntimeException("serialized class '" + className + "' is not a fluid");
			}
			this.fluid = (Fluid)XmlHelper.createObject(valueClass, xmlFluid, this.logger);
		}

		Element xmlAttributes = XmlHelper.getFirstChild(xmlRoot, "fluidAttributes");
		this.fluidAttributes = this.fromXmlFluidAttributeDataList(xmlAttributes);
		xmlAttributes = XmlHelper.getFirstChild(xmlRoot, "fluidAttributesMinimal");
		this.fluidAttributesMinimal = this.fromXmlFluidAttributeDataList(xmlAttributes);
		xmlAttributes = XmlHelper.getFirstChild(xmlRoot, "fluidAttributesMaximal");
		this.fluidAttributesMaximal = this.fromXmlFluidAttributeDataList(xmlAttributes);

		Element xmlFlow = XmlHelper.getFirstChild(xmlRoot, "flow");
		if (xmlFlow != null)
		{
			Double flowMin = null, flowMax = null;
			Element xmlValue = XmlHelper.getFirstChild(xmlFlow, "minimum");
			if (xmlValue != null)
			{
				flowMin = Double.parseDouble(xmlValue.getTextContent());
			}
			xmlValue = XmlHelper.getFirstChild(xmlFlow, "maximum");
			if (xmlValue != null)
			{
				flowMax = Double.parseDouble(xmlValue.getTextContent());
			}
			// The range is created whenever a flow element exists, even with both ends null.
			// Because toXml always writes that element, a reloaded task always has a non-null
			// flowRange.
			this.flowRange = new Range<Double>(flowMin, flowMax);
			xmlValue = XmlHelper.getFirstChild(xmlFlow, "nominal");
			if (xmlValue != null)
			{
				this.flowNominal = Double.parseDouble(xmlValue.getTextContent());
			}
			xmlValue = XmlHelper.getFirstChild(xmlFlow, "type");
			if (xmlValue != null)
			{
				this.flowType = FlowType.valueOf(xmlValue.getTextContent());
			}
			xmlValue = XmlHelper.getFirstChild(xmlFlow, "unit");
			if (xmlValue != null)
			{
				this.flowUnit = Unit.fromXml(xmlValue);
			}
			xmlValue = XmlHelper.getFirstChild(xmlFlow, "normCondition");
			if (xmlValue != null)
			{
				this.normCondition = NormCondition.fromXml(xmlValue);
			}
			xmlValue = XmlHelper.getFirstChild(xmlFlow, "normDensity");
			if (xmlValue != null)
			{
				// When the element is absent normDensity stays null, unlike fromSizingSession,
				// which creates a placeholder.
				this.normDensity = this.fromXmlFluidAttributeData(xmlValue);
			}
		}

		Element xmlSizingResult = XmlHelper.getFirstChild(xmlRoot, "sizingResult");
		if (xmlSizingResult != null)
		{
			this.sizingResult = SizingResult.fromXml(xmlSizingResult);
		}

		Element xmlProjectData = XmlHelper.getFirstChild(xmlRoot, ProjectData.class.getSimpleName());
		if (xmlProjectData != null)
		{
			this.projectData = ProjectData.fromXml(xmlProjectData);
		}

		Element xmlMeterParameterValues = XmlHelper.getFirstChild(xmlRoot, "meterParameterValues");
		Element xmlMeterParameterValue;
		if (xmlMeterParameterValues != null)
		{
			// Entries are read by walking sibling elements named meterParameterValue until
			// getNextSibling returns null. Unlike the fluid, value classes are resolved through
			// CoreUtils.loadSavedClass.
			xmlMeterParameterValue = XmlHelper.getMandatoryChild(xmlMeterParameterValues, "meterParameterValue");
			this.meterParameterValues = new HashMap<String, Object>();
			while (xmlMeterParameterValue != null)
			{
				Element xmlParameterId = XmlHelper.getMandatoryChild(xmlMeterParameterValue, "parameterId");
				String parameterId = XmlHelper.<String>createObject(String.class, xmlParameterId, this.logger);
				Element xmlParameterValue = XmlHelper.getMandatoryChild(xmlMeterParameterValue, "value");
				String className = xmlParameterValue.getAttribute("class");
				Object value = null;
				if (!"null".equals(className))
				{
					Class<?> valueClass;
					try
					{
						valueClass = CoreUtils.loadSavedClass(className);
					}
					catch (ClassNotFoundException exc)
					{
						logger.error("could not find searialized class '" + className + "'", exc);
						throw new RuntimeException("could not find searialized class '" + className + "'", exc);
					}
					value = XmlHelper.createObject(valueClass, xmlParameterValue, this.logger);
				}
				// If two entries share a parameter id, the later one replaces the earlier one in
				// the map.
				this.meterParameterValues.put(parameterId, value);
				xmlMeterParameterValue = XmlHelper.getNextSibling(xmlMeterParameterValue, "meterParameterValue");
			}
		}

		Element xmlMeterPreselectedFeatureValues = XmlHelper.getFirstChild(xmlRoot, "meterPreselectedFeatureValues");
		Element xmlMeterPreselectedFeatureValue;
		if (xmlMeterPreselectedFeatureValues != null)
		{
			xmlMeterPreselectedFeatureValue = XmlHelper.getMandatoryChild(xmlMeterPreselectedFeatureValues, "meterPreselectedFeatureValue");
			this.meterPreselectedFeatureValues = new HashMap<String, Long>();
			while (xmlMeterPreselectedFeatureValue != null)
			{
				Element xmlFeatureId = XmlHelper.getMandatoryChild(xmlMeterPreselectedFeatureValue, "featureId");
				String featureId = XmlHelper.<String>createObject(String.class, xmlFeatureId, this.logger);
				Element xmlFeatureValueId = XmlHelper.getMandatoryChild(xmlMeterPreselectedFeatureValue, "featureValueId");
				Long featureValueId = XmlHelper.<Long>createObject(Long.class, xmlFeatureValueId, this.logger);
				// Duplicate feature ids also collapse to the last entry read.
				this.meterPreselectedFeatureValues.put(featureId, featureValueId);

				xmlMeterPreselectedFeatureValue = XmlHelper.getNextSibling(xmlMeterPreselectedFeatureValue, "meterPreselectedFeatureValue");
			}
		}
	}

	public SizingResult getSizingResult()
	{
		return this.sizingResult;
	}

	/**
	 * Returns the stored map itself, so changes by the caller change this task's data.
	 */
	public Map<String, Object> getMeterParameterValues()
	{
		return this.meterParameterValues;
	}

	/**
	 * Returns the stored map itself; it is null unless captured or loaded with at least one entry.
	 */
	public Map<String, Long> getMeterPreselectedFeatureValues()
	{
		return this.meterPreselectedFeatureValues;
	}

	/**
	 * Returns null when the section is absent. getElementsByTagName matches every descendant named
	 * "fluidAttribute", not only direct children, in document order.
	 */
	protected List<FluidAttributeData> fromXmlFluidAttributeDataList(Element xmlNode) throws StatusException
	{
		if (xmlNode == null)
			return null;

		List<FluidAttributeData> fluidAttributeDataList = new ArrayList<>();
		NodeList nodeList = xmlNode.getElementsByTagName("fluidAttribute");
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Element xmlAttribute = (Element)nodeList.item(i);
			FluidAttributeData fluidAttributeData = this.fromXmlFluidAttributeData(xmlAttribute);
			if (fluidAttributeData != null)
			{
				fluidAttributeDataList.add(fluidAttributeData);
			}
		}
		return fluidAttributeDataList;
	}

	/**
	 * Reads the physical attribute from the element itself and its three state values from child
	 * elements, the reverse of toXmlFluidAttributeData.
	 */
	protected FluidAttributeData fromXmlFluidAttributeData(Element xmlNode) throws StatusException
	{
		if (xmlNode == null)
			return null;

		FluidAttributeData fluidAttributeData = new FluidAttributeData();
		fluidAttributeData.physicalAttribute = PhysicalAttribute.fromXml(xmlNode);
		// Only calculationState is requested with the flag set to true; toXmlFluidAttributeData
		// omits each of the three child elements when its value is null.
		fluidAttributeData.calculationState = XmlHelper.<CalculationState>getEnumElement(xmlNode, "calculationState", StatefulPhysicalAttribute.CalculationState.class, true);
		fluidAttributeData.inputState = XmlHelper.<InputState>getEnumElement(xmlNode, "inputState", StatefulPhysicalAttribute.InputState.class, false);
		fluidAttributeData.calculationType = XmlHelper.<PhysicalAttributeCalculationType>getEnumElement(xmlNode, "calculationType", PhysicalAttributeCalculationType.class, false);
		return fluidAttributeData;
	}

	/**
	 * Writes nothing and returns null for a null or empty list, which is why such a list reloads
	 * as null.
	 */
	protected Element toXmlFluidAttributeDataList(Document xmlDocument, Element parentNode, List<FluidAttributeData> fluidAttributeDataList, String nodeName)
	{
		if (fluidAttributeDataList == null || fluidAttributeDataList.isEmpty())
			return null;

		Element xmlAttributes = xmlDocument.createElement(nodeName);
		parentNode.appendChild(xmlAttributes);
		for (FluidAttributeData fluidAttributeData : fluidAttributeDataList)
		{
			this.toXmlFluidAttributeData(xmlDocument, xmlAttributes, fluidAttributeData, "fluidAttribute");
		}
		return xmlAttributes;
	}

	/**
	 * The physical attribute is persisted into the new element itself, and the non-null state
	 * values are appended as child elements named calculationState, inputState and
	 * calculationType.
	 */
	protected Element toXmlFluidAttributeData(Document xmlDocument, Element parentNode, FluidAttributeData fluidAttributeData, String nodeName)
	{
		if (fluidAttributeData == null)
			return null;
		Element xmlAttribute = xmlDocument.createElement(nodeName);
		parentNode.appendChild(xmlAttribute);
		XmlHelper.persistObject(fluidAttributeData.physicalAttribute, xmlAttribute, xmlDocument, this.logger);
		if (fluidAttributeData.calculationState != null)
		{
			Element xmlCalculationState = xmlDocument.createElement("calculationState");
			xmlAttribute.appendChild(xmlCalculationState);
			xmlCalculationState.setTextContent(fluidAttributeData.calculationState.toString());
		}
		if (fluidAttributeData.inputState != null)
		{
			Element xmlInputState = xmlDocument.createElement("inputState");
			xmlAttribute.appendChild(xmlInputState);
			xmlInputState.setTextContent(fluidAttributeData.inputState.toString());
		}
		if (fluidAttributeData.calculationType != null)
		{
			Element xmlCalculationType = xmlDocument.createElement("calculationType");
			xmlAttribute.appendChild(xmlCalculationType);
			xmlCalculationType.setTextContent(fluidAttributeData.calculationType.toString());
		}
		return xmlAttribute;
	}

	public ProjectData getProjectData()
	{
		return this.projectData;
	}
}
