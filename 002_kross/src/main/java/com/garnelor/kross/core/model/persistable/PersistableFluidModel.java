/*
 * Captures the user's fluid, flow, norm, sizing and meter settings from live models, writes them
 * to a versioned XML document and reads them back. load and fromXml are the two ways to fill the
 * state; both call reset first, so nothing from an earlier fill survives except project data when
 * fromXml finds none. The create methods and applyMeasuringPrinciple then turn the stored data
 * back into FluidModel and FlowDefinition objects through a ConversionContext. applyStates derives
 * an input state whenever none was saved. Attribute lists are held as AttributeEntry records, the
 * form that both the XML writer and the reader use.
 */
package com.garnelor.kross.core.model.persistable;

import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.core.model.lean.EnergyEfficiencyData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * Stores the user inputs for fluid (density, temperature) and flow (nominal flow),
 * the norm data and the sizing result.
 * Data is converted to and from XML.
 *
 */
public class PersistableFluidModel implements Serializable {

  private final Logger logger = LoggerFactory.getLogger(PersistableFluidModel.class);

  /** measuring principle */
  private MeasuringPrincipleType measuringPrinciple;

  /** fluid */
  private Fluid fluid;

  /** list of fluid attributes (density, temperature, ...) */
  private List fluidAttributes;
  /** list of minimum fluid attributes (density, temperature, ...) */
  private List minimalAttributes;
  /** list of maximum fluid attributes (density, temperature, ...) */
  private List maximalAttributes;

  /** min/max flow values in units and flow type (see below) */
  private Range flowRange;
  /** nominal flow in units and flow type (see below) */
  private Double nominalFlow;

  /** the unit of the flow numbers (stored as flow rate only) */
  private Unit unit;
  /** flow type of the flow numbers */
  private FlowType flowType;

  /** normcondition used in norm flow */
  private NormCondition normCondition;
  /** norm density used in norm flow */
  private AttributeEntry normDensity;

  /** the result of the sizing */
  private SizingResult sizingResult;

  /** Parameter values for the features. */
  private Map meterParameterValues;
  /** Preselected values for the features. */
  private Map preselectedFeatureValues;
  /** Project data. */
  private ProjectData projectData;

  /**
   * Set only by setEnergyEfficiencyData or fromXml; load clears it through reset and does not
   * refill it.
   */
  private EnergyEfficiencyData energyEfficiencyData;

  /** Resets all data except the project data */
  private void reset() {
    // Both load and fromXml call this first. Because projectData is kept, fromXml leaves an
    // earlier project data in place when the document has no ProjectData element.
    measuringPrinciple = null;

    fluid = null;
    fluidAttributes = null;
    minimalAttributes = null;
    maximalAttributes = null;

    flowRange = null;
    nominalFlow = null;

    unit = null;
    flowType = null;

    normCondition = null;
    normDensity = null;

    sizingResult = null;

    meterParameterValues = null;
    preselectedFeatureValues = null;
    energyEfficiencyData = null;
  }

  /**
   * Snapshots each CalculablePhysicalAttribute of the model into an AttributeEntry holding its
   * attribute, both states and its calculation type. As a side effect it fills fluid from the
   * first model passed in whose fluid is non-null. load resets first and calls this for the main,
   * minimal and maximal models in that order, so the main model's fluid wins when it has one. A
   * null model yields null rather than an empty list.
   */
  private List createAttributeList(FluidModel model, boolean isOrdered, MeasuringDevice measuringDevice) {

    if(model == null) {
      return null;
    }

    if(fluid == null) { fluid = model.getFluid() != null ? model.getFluid() : null; }

    List rc = new ArrayList();

    for(Iterator it = model.getAttributes().iterator(); it.hasNext(); ) {
      CalculablePhysicalAttribute attr = (CalculablePhysicalAttribute)it.next();
      AttributeEntry e = new AttributeEntry();
      e.attribute = attr.getPhysicalAttribute();
      e.calculationState = attr.getCalculationState();
      e.inputState = attr.getInputState();
      e.calculationType = attr.getCalculationType();
      rc.add(e);
    }

    // Without a measuring device the entries keep the model's iteration order. With one, if
    // compareAttributeOrder ranks the density type before the temperature type, the density entry
    // comes first whatever order the model had.
    if(measuringDevice != null) {
      Collections.sort(rc, new AttributeTypeComparator(measuringDevice));
    }

    return rc;
  }

  /**
   * Replaces the whole state from live models, and conversionContext must not be null because its
   * measuring device is read unconditionally. A null model leaves its list null. A null flow
   * definition leaves flow range, nominal flow, unit, flow type, norm condition and norm density
   * null. Null maps leave the map fields null.
   */
  public final boolean load(ConversionContext conversionContext, FluidModel fluidModel, FluidModel minimalAttributes, FluidModel maximalAttributes,
                            FlowDefinition flowDefinition, SizingResult sizingResult, Map meterParameterValues, Map meterPreselectedFeatureValues, ProjectData projectData) {

    reset();

    measuringPrinciple = conversionContext.getMeasuringDevice() != null ? conversionContext.getMeasuringDevice().getMeasuringPrinciple() : null;

    fluidAttributes = createAttributeList(fluidModel, true, conversionContext.getMeasuringDevice());
    this.minimalAttributes = createAttributeList(minimalAttributes, true, conversionContext.getMeasuringDevice());
    this.maximalAttributes = createAttributeList(maximalAttributes, true, conversionContext.getMeasuringDevice());

    if(flowDefinition != null) {
      if(flowDefinition.getFlowRange() != null) {
        // Copies the bounds into a new Range, so the stored range is not the flow definition's own
        // object.
        flowRange = new Range(flowDefinition.getFlowRange().getMin(), flowDefinition.getFlowRange().getMax());
      }
      if(flowDefinition.getNominalFlow() != null) {
        // Only the value, unit and flow type of the nominal flow are kept, not its states;
        // createFlowSettings derives those again from whether a value is present. The physical
        // attribute must be a FlowAttribute for the cast on the next line to succeed.
        nominalFlow = flowDefinition.getNominalFlow().getPhysicalAttribute().getValue();
        flowType = ((FlowAttribute)flowDefinition.getNominalFlow().getPhysicalAttribute()).getFlowType();
        unit = flowDefinition.getNominalFlow().getPhysicalAttribute().getUnit();
      }

      normCondition = flowDefinition.getNormCondition();
      // Whenever a flow definition exists, a norm density entry is created. Without a norm density
      // it carries only the uninitialized calculation state, and createFlowSettings treats an
      // entry with a null attribute as no norm density.
      normDensity = new AttributeEntry();
      if(flowDefinition.getNormDensity() != null) {
        normDensity.attribute = flowDefinition.getNormDensity().getPhysicalAttribute();
        normDensity.calculationState = flowDefinition.getNormDensity().getCalculationState();
        normDensity.inputState = flowDefinition.getNormDensity().getInputState();
        normDensity.calculationType = flowDefinition.getNormDensity().getCalculationType();
      } else {
        normDensity.attribute = null;
        normDensity.calculationState = CalculationState.uninitialized;
        normDensity.inputState = null;
        normDensity.calculationType = null;
      }
    }

    this.sizingResult = sizingResult;
    this.projectData = projectData;

    if(meterParameterValues != null) {
      // Entries are copied into a new HashMap, so later puts or removes on the caller's map do not
      // change the stored one; the values themselves remain shared references.
      this.meterParameterValues = new HashMap();
      for(Iterator i = meterParameterValues.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry e = (Map.Entry)i.next();
        this.meterParameterValues.put(e.getKey(), e.getValue());
      }
    }

    if(meterPreselectedFeatureValues != null) {
      this.preselectedFeatureValues = new HashMap();
      for(Iterator i = meterPreselectedFeatureValues.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry e = (Map.Entry)i.next();
        this.preselectedFeatureValues.put(e.getKey(), e.getValue());
      }
    }

    // everything loaded correctly.
    return true;
  }

  /** Applies the stored measuring principle to the context */
  public final void applyMeasuringPrinciple(ConversionContext conversionContext) {
    // A null principle, from a load without a measuring device or a document without the element,
    // is passed on unchanged.
    conversionContext.initialize(measuringPrinciple);
  }

  /** Creates the attributes entered by the user */
  public final FluidModel createFluidAttributes(ConversionContext conversionContext) {
    return applyAttributes(conversionContext, fluidAttributes);
  }

  /** Creates the minimal attributes possible entered by the user */
  public final FluidModel createMinimalAttributes(ConversionContext conversionContext) {
    return applyAttributes(conversionContext, minimalAttributes);
  }
  /** Creates the maximal attributes possible entered by the user */
  public final FluidModel createMaximalAttributes(ConversionContext conversionContext) {
    return applyAttributes(conversionContext, maximalAttributes);
  }


  /**
   * Rebuilds a live FluidModel for the stored fluid by pairing each attribute the context
   * currently offers for that fluid with the first stored entry of the same type. The current set
   * drives the result: a stored entry whose type is not offered is ignored, while an offered type
   * with no stored entry throws. Returns null if no fluid or no list is stored.
   */
  private FluidModel applyAttributes(ConversionContext conversionContext, List attributes) {

    if(fluid == null || attributes == null) {
      return null;
    }

    if(conversionContext.getFluidService() != null) { // a stored generic fluid holds only its type
      conversionContext.getFluidService().isSupportedFluid(fluid);
    }


    final FluidModel rc = conversionContext.fluidStateFor(fluid);
    List attributesInitialized = new ArrayList();

    Collection availableAttributes = rc.getAttributes();

    /* a size mismatch is logged; more current than loaded attributes is an error */
    if(availableAttributes.size() != attributes.size()) {
      // The message lists the types on both sides for the log; a type that cannot be read shows as
      // null?.
      String availAttrs = "current attributes " + availableAttributes.size() + ":";
      for(Iterator it = availableAttributes.iterator(); it.hasNext(); ) {
        CalculablePhysicalAttribute attr = (CalculablePhysicalAttribute)it.next();
        try {
          availAttrs += " " + attr.getPhysicalAttribute().getType();
        } catch(Exception e) {
          availAttrs += " null?";
        }
      }

      availAttrs += "\nloaded attributes " + attributes.size() + ": ";
      for(Iterator it = attributes.iterator(); it.hasNext(); ) {
        AttributeEntry attr = (AttributeEntry)it.next();
        try {
          availAttrs += " " + attr.attribute.getType();
        } catch(Exception e) {
          availAttrs += " null?";
        }
      }

      // Example: 5 current against 4 stored throws here, while 4 current against 5 stored only
      // logs a warning and goes on with the extra stored entry left unused.
      if(availableAttributes.size() > attributes.size()) {
        logger.error("attributes not equal.\n"+availAttrs);
        throw new RuntimeException("fluid attributes ["+availableAttributes.size()
            +"] has smaller size as loaded Attributes ["+attributes.size()+"] for fluid "+fluid.getFluidType());
      }

      logger.warn("attributes not equal.\n"+availAttrs);
    }

    FluidService fluidService = conversionContext.getFluidService();

    for(Iterator it = availableAttributes.iterator(); it.hasNext(); ) {
      CalculablePhysicalAttribute av = (CalculablePhysicalAttribute)it.next();
      boolean found = false;

      for(Iterator ait = attributes.iterator(); ait.hasNext(); ) {
        AttributeEntry a = (AttributeEntry)ait.next();
        // Types are compared by reference, so a stored type matches only when it is the same
        // instance as the current one.
        if(a.attribute.getType() != av.getPhysicalAttribute().getType()) {
          continue;
        } else {
          found = true;
        }

        // The stored attribute is converted through the context's converter, then copyFrom takes
        // data over from the current attribute. The saved states, calculation type and cleared
        // statuses are set afterwards, so those later setters win over anything copyFrom copied
        // for the same fields.
        FatPhysicalAttribute fatAttribute = conversionContext.getConverter().convert(a.attribute);

        CalculablePhysicalAttribute cAttribute = new CalculablePhysicalAttribute(fatAttribute);
        cAttribute.copyFrom(av);

        // isCalculable tells whether the fluid service supports this type. When no input state was
        // saved, applyStates uses it to choose between locked and always_locked, or between
        // manually_unlocked and unlocked.
        boolean isCalculable = fluidService.isAttributeSupported(a.attribute.getType());
        applyStates(cAttribute, a.calculationState, a.inputState, isCalculable);
        cAttribute.setCalculationType(a.calculationType);
        cAttribute.setStatuses(null);
        attributesInitialized.add(cAttribute);
        break;
      }

      if(!found) {
        throw new RuntimeException("attribute "+av.getPhysicalAttribute().getType()+" could not be found in loaded attributes");
      }
    }

    // The rebuilt attributes are collected first and added only after the scan, so rc is not
    // changed while its own attribute collection is being iterated.
    for(Iterator it = attributesInitialized.iterator(); it.hasNext(); ) {
      CalculablePhysicalAttribute attr = (CalculablePhysicalAttribute)it.next();
      rc.addAttribute(attr);
    }

    return rc;
  }

  /**
   * Rebuilds a FlowDefinition from the stored flow fields. It returns null when none of flow
   * range, flow type, nominal flow and norm condition is set, so a caller can tell that no flow
   * data was saved. The nominal flow is rebuilt as a FLOW_RATE attribute in the stored unit: with
   * a flow type but no value it gets NaN and the uninitialized state, with a value it gets the
   * entered state.
   */
  public final FlowDefinition createFlowSettings(ConversionContext conversionContext) {
    boolean hasValues = false;
    FlowDefinition rc = new FlowDefinition();

    if(flowRange != null) {
      hasValues = true;
      rc.setFlowRange(new Range(flowRange.getMin(), flowRange.getMax()));
    }
    if(flowType != null || nominalFlow != null) {
      FlowAttribute flow = (FlowAttribute)PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE, unit, nominalFlow == null ? Double.NaN : nominalFlow.doubleValue());
      flow.setFlowType(flowType);
      CalculablePhysicalAttribute calc = new CalculablePhysicalAttribute(conversionContext.getConverter().convert(flow));

      // Passing true for isCalculable means an entered flow becomes manually_unlocked if the
      // rebuilt attribute itself reports calculable, otherwise unlocked.
      applyStates(calc, nominalFlow == null ? CalculationState.uninitialized : CalculationState.entered, null, true);
      calc.setStatuses(null);
      rc.setNominalFlow(calc);
      hasValues = true;
    }
    if(normCondition != null) {
      hasValues = true;
      rc.setNormCondition(normCondition);
      // Norm density is restored only together with a norm condition. An entry without an
      // attribute, as load stores when the definition had no norm density, yields an explicit
      // null.
      if(normDensity != null && normDensity.attribute != null) {
        CalculablePhysicalAttribute calc = new CalculablePhysicalAttribute(conversionContext.getConverter().convert(normDensity.attribute));
        applyStates(calc, normDensity.calculationState, normDensity.inputState, true);
        calc.setCalculationType(normDensity.calculationType);
        calc.setStatuses(null);
        rc.setNormDensity(calc);
      } else {
        rc.setNormDensity(null);
      }
    }

    return hasValues ? rc : null;
  }

  /**
   * Sets the calculation state, treating null as uninitialized, and uses the saved input state if
   * there is one; otherwise it derives one. Uninitialized gives uninitialized. Entered gives
   * manually_unlocked only when both isCalculable and attr.isCalculable() are true, else unlocked.
   * Calculated gives locked when isCalculable is true, else always_locked. Any other calculation
   * state leaves the input state unchanged. Example: entered, with isCalculable true but an
   * attribute reporting false, gives unlocked.
   */
  private static void applyStates(CalculablePhysicalAttribute attr, CalculationState state, InputState inputState, boolean isCalculable) {
    attr.setCalculationState(state == null ? CalculationState.uninitialized : state);
    if(inputState != null) {
      attr.setInputState(inputState);
    } else {
      switch(attr.getCalculationState()) {
        case uninitialized: attr.setInputState(InputState.uninitialized); break;
        case entered: attr.setInputState(isCalculable && attr.isCalculable() ? InputState.manually_unlocked : InputState.unlocked); break;
        case calculated: attr.setInputState(isCalculable ? InputState.locked : InputState.always_locked); break;
      }
    }
  }

  /**
   * Builds a DOM tree under a kross root tagged version 4, the value fromXml checks, and
   * serialises it indented with an XML declaration. Optional parts are written only when non-null;
   * empty attribute lists and empty maps are omitted, but the flow element is always present, even
   * with no children. Any failure is logged and rethrown as a StatusException with the key
   * save.error.convertToXML, including a map key that is not a String or a preselected value that
   * is not a Long.
   */
  public final String toXmlString() {
    try {
      Element kross = null;
      Element elem = null;

      DocumentBuilderFactory dbFact = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = dbFact.newDocumentBuilder();
      Document doc = docBuilder.newDocument();

      kross = doc.createElement("kross");
      doc.appendChild(kross);

      kross.setAttribute("version", Long.toString(4));


      if(measuringPrinciple != null) {
        elem = doc.createElement("measuringPrinciple");
        kross.appendChild(elem);
        elem.setTextContent(measuringPrinciple.toString());
      }

      if(fluid != null) {
        elem = doc.createElement("fluid");
        kross.appendChild(elem);
        fluid.toXml(elem, doc);
      }

      // The three lists use different wrapper names, which fromXml looks up to fill the matching
      // field.
      writeAttributeList(doc, kross, fluidAttributes, "fluidAttributes");
      writeAttributeList(doc, kross, minimalAttributes, "fluidAttributesMinimal");
      writeAttributeList(doc, kross, maximalAttributes, "fluidAttributesMaximal");

      Element parent = doc.createElement("flow");
      kross.appendChild(parent);

      if(flowRange != null) {
        if(flowRange.getMin() != null) {
          elem = doc.createElement("minimum");
          parent.appendChild(elem);
          elem.setTextContent(((Double)flowRange.getMin()).toString());
        }
        if(flowRange.getMax() != null) {
          elem = doc.createElement("maximum");
          parent.appendChild(elem);
          elem.setTextContent(((Double)flowRange.getMax()).toString());
        }
      }
      if(nominalFlow != null) {
        elem = doc.createElement("nominal");
        parent.appendChild(elem);
        elem.setTextContent(nominalFlow.toString());
      }
      if(flowType != null) {
        elem = doc.createElement("type");
        parent.appendChild(elem);
        elem.setTextContent(flowType.toString());
      }
      if(unit != null) {
        elem = doc.createElement("unit");
        parent.appendChild(elem);
        unit.toXml(elem, doc);
      }
      if(normCondition != null) {
        elem = doc.createElement("normCondition");
        parent.appendChild(elem);
        normCondition.toXml(elem, doc);
      }
      if(normDensity != null) {
        writeAttribute(doc, parent, normDensity, "normDensity");
      }
      if(sizingResult != null) {
        elem = doc.createElement("sizingResult");
        kross.appendChild(elem);
        sizingResult.toXml(elem, doc);
      }

      if(projectData != null) {
        // The element is named after the runtime class of projectData, while fromXml looks for the
        // simple name of ProjectData itself.
        elem = doc.createElement(projectData.getClass().getSimpleName());
        kross.appendChild(elem);
        projectData.toXml(elem, doc);
      }

      if(energyEfficiencyData != null) {
        elem = doc.createElement(EnergyEfficiencyData.class.getSimpleName());
        kross.appendChild(elem);
        energyEfficiencyData.toXml(elem, doc);
      }

      if(meterParameterValues != null && !meterParameterValues.isEmpty()) {
        parent = doc.createElement("meterParameterValues");
        kross.appendChild(parent);

        for(Iterator i = meterParameterValues.entrySet().iterator(); i.hasNext(); ) {
          Map.Entry e = (Map.Entry)i.next();
          elem = doc.createElement("meterParameterValue");
          parent.appendChild(elem);
          final Element subElem = doc.createElement("parameterId");
          elem.appendChild(subElem);
          subElem.setTextContent((String)e.getKey());
          final Element subElem2 = doc.createElement("value");
          elem.appendChild(subElem2);
          // Each value records its runtime class name in a class attribute so fromXml can load
          // that class and read the value back; a null value is marked with class null and gets no
          // content.
          if(e.getValue() != null) {
            CoreUtils.writeXml(e.getValue(), subElem2, doc, logger);
            subElem2.setAttribute("class", e.getValue().getClass().getName());
          } else {
            subElem2.setAttribute("class", "null");
          }
        }
      }

      if(preselectedFeatureValues != null && !preselectedFeatureValues.isEmpty()) {
        parent = doc.createElement("meterPreselectedFeatureValues");
        kross.appendChild(parent);
        for(Iterator i = preselectedFeatureValues.entrySet().iterator(); i.hasNext(); ) {
          Map.Entry e = (Map.Entry)i.next();
          elem = doc.createElement("meterPreselectedFeatureValue");
          parent.appendChild(elem);
          final Element subElem = doc.createElement("featureId");
          elem.appendChild(subElem);
          subElem.setTextContent((String)e.getKey());
          final Element subElem2 = doc.createElement("featureValueId");
          elem.appendChild(subElem2);
          // Preselected values are written as the decimal text of a Long, which fromXml reads back
          // as Long.
          subElem2.setTextContent(((Long)e.getValue()).toString());
        }
      }

      TransformerFactory transFact = TransformerFactory.newInstance();
      Transformer transformer = transFact.newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "utf8");

      StringWriter writer = new StringWriter();
      StreamResult result = new StreamResult(writer);

      DOMSource source = new DOMSource(doc);
      transformer.transform(source, result);

      return writer.toString();
    } catch (Exception e) {
      logger.error("unhandled exception", e);
      throw new StatusException(new UnhandledExceptionStatus(e, "save.error.convertToXML"));
    }
  }

  /**
   * Replaces the state from a document written by toXmlString, after the root's version attribute
   * is checked against 4. Each section is optional, and a missing one leaves its field null after
   * reset, except projectData, which keeps its earlier value. Enum names and numbers are parsed
   * directly, so malformed text throws from valueOf or parseDouble.
   */
  public final void fromXml(Document doc) {
    reset();

    final Element kross = doc.getDocumentElement();
    CoreUtils.verifyLongAttribute(4L, kross, "version", this.getClass());
    Element elem = null;

    elem = CoreUtils.findChild(kross, "measuringPrinciple");
    if(elem != null) {
      measuringPrinciple = MeasuringPrincipleType.valueOf(elem.getTextContent().trim());
    }

    Element fluidElem;
    // The fluid's concrete class comes from a serializedClass child and defaults to Fluid. It is
    // loaded without initialisation through this class's loader and must be a Fluid subtype;
    // otherwise a RuntimeException is thrown before any fluid data is read.
    if((fluidElem = CoreUtils.findChild(kross, "fluid")) != null) {
      String theClassName = Fluid.class.getName();
      if((elem = CoreUtils.findChild(fluidElem, "serializedClass")) != null) {
        theClassName = elem.getTextContent();
      }

      Class theClass;
      try {
        theClass = Class.forName(theClassName, false, PersistableFluidModel.class.getClassLoader());
      } catch(ClassNotFoundException e) {
        logger.error("could not find searialized class '"+theClassName+"'", e);
        throw new RuntimeException("could not find serialized class '"+theClassName+"'", e);
      }
      if(!Fluid.class.isAssignableFrom(theClass)) {
        logger.error("serialized class '"+theClassName+"' is not a fluid");
        throw new RuntimeException("serialized class '"+theClassName+"' is not a fluid");
      }

      Object o = CoreUtils.readXml(theClass, fluidElem, logger);
      fluid = (Fluid)o;
    }

    fluidAttributes = readAttributeList(CoreUtils.findChild(kross, "fluidAttributes"));
    minimalAttributes = readAttributeList(CoreUtils.findChild(kross, "fluidAttributesMinimal"));
    maximalAttributes = readAttributeList(CoreUtils.findChild(kross, "fluidAttributesMaximal"));

    Element flow = CoreUtils.findChild(kross, "flow");
    if(flow != null) {
      Double min = null;
      Double max = null;

      if((elem = CoreUtils.findChild(flow, "minimum")) != null) {
        min = Double.parseDouble(elem.getTextContent());
      }

      if((elem = CoreUtils.findChild(flow, "maximum")) != null) {
        max = Double.parseDouble(elem.getTextContent());
      }

      // A Range is created whenever a flow element exists, even with both bounds null. Since
      // toXmlString always writes that element, a reloaded model has a non-null flowRange and
      // createFlowSettings then returns a definition.
      flowRange = new Range(min, max);

      if((elem = CoreUtils.findChild(flow, "nominal")) != null) {
        nominalFlow = Double.parseDouble(elem.getTextContent());
      }

      if((elem = CoreUtils.findChild(flow, "type")) != null) {
        flowType = FlowType.valueOf(elem.getTextContent());
      }

      if((elem = CoreUtils.findChild(flow, "unit")) != null) {
        unit = Unit.fromXml(elem);
      }

      if((elem = CoreUtils.findChild(flow, "normCondition")) != null) {
        normCondition = NormCondition.fromXml(elem);
      }

      if((elem = CoreUtils.findChild(flow, "normDensity")) != null) {
        normDensity = readAttribute(elem);
      }
    }

    if((elem = CoreUtils.findChild(kross, "sizingResult")) != null) {
      sizingResult = SizingResult.fromXml(elem);
    }

    if((elem = CoreUtils.findChild(kross, ProjectData.class.getSimpleName())) != null) {
      projectData = ProjectData.fromXml(elem);
    }

    if((elem = CoreUtils.findChild(kross, EnergyEfficiencyData.class.getSimpleName())) != null) {
      energyEfficiencyData = EnergyEfficiencyData.fromXml(elem);
    }

    elem = CoreUtils.findChild(kross, "meterParameterValues");
    if(elem != null) {
      // requireChild means a present wrapper must hold at least one entry, matching toXmlString,
      // which writes the wrapper only for a non-empty map. findNextSibling then walks the
      // following entries until it returns null.
      elem = CoreUtils.requireChild(elem, "meterParameterValue");
      Element valueElem;
      meterParameterValues = new HashMap();
      while(elem != null) {
        String parameterId = CoreUtils.readXml(String.class, CoreUtils.requireChild(elem, "parameterId"), logger);
        valueElem = CoreUtils.requireChild(elem, "value");
        String className = valueElem.getAttribute("class");
        Object value = null;
        // The class attribute decides how the value is read: the literal null gives a null value,
        // and anything else is loaded with CoreUtils.loadSavedClass, a missing class becoming a
        // RuntimeException.
        if(!"null".equals(className)) {
          try {
            Class c = CoreUtils.loadSavedClass(className);
            value = CoreUtils.readXml(c, valueElem, logger);
          } catch(ClassNotFoundException e) {
            logger.error("could not find searialized class '"+className+"'", e);
            throw new RuntimeException("could not find searialized class '"+className+"'", e);
          }
        }
        meterParameterValues.put(parameterId, value);
        elem = CoreUtils.findNextSibling(elem, "meterParameterValue");
      }
    }

    elem = CoreUtils.findChild(kross, "meterPreselectedFeatureValues");
    if(elem != null) {
      elem = CoreUtils.requireChild(elem, "meterPreselectedFeatureValue");
      Long featureValueId;
      preselectedFeatureValues = new HashMap();
      while(elem != null) {
        String featureId = CoreUtils.readXml(String.class, CoreUtils.requireChild(elem, "featureId"), logger);
        // Each featureValueId is read back as a Long, the type toXmlString casts it to on write.
        featureValueId = CoreUtils.readXml(Long.class, CoreUtils.requireChild(elem, "featureValueId"), logger);
        preselectedFeatureValues.put(featureId, featureValueId);
        elem = CoreUtils.findNextSibling(elem, "meterPreselectedFeatureValue");
      }
    }
  }

  public final SizingResult getSizingResult() {
    return sizingResult;
  }

  /**
   * Returns the stored map itself, not a copy, so changes made through it alter what toXmlString
   * writes.
   */
  public final Map getMeterParameterValues() {
    return meterParameterValues;
  }

  public final Map getPreselectedFeatureValues() {
    return preselectedFeatureValues;
  }

  /**
   * A missing wrapper gives null, and because writeAttributeList writes nothing for an empty list,
   * a saved empty list also comes back as null. getElementsByTagName returns matching descendants
   * at any depth in document order, so the entries keep the order in which they were written.
   */
  private List readAttributeList(Element elem) {
    if(elem == null) {
      return null;
    }

    List rc = new ArrayList();

    NodeList list = elem.getElementsByTagName("fluidAttribute");
    for(int i = 0; i < list.getLength(); i++) {
      elem = (Element)list.item(i);
      AttributeEntry attr = readAttribute(elem);
      if(attr != null) {
        rc.add(attr);
      }
    }
    return rc;
  }

  /**
   * Reverses writeAttribute: the physical attribute is read from the wrapper element itself and
   * the three states from child elements by enum name. calculationState is read with the last flag
   * true, the other two with false; each of these children is absent when its value was null on
   * write.
   */
  private AttributeEntry readAttribute(Element elem) {
    if(elem == null) {
      return null;
    }

    AttributeEntry rc = new AttributeEntry();
    rc.attribute = PhysicalAttribute.fromXml(elem);
    rc.calculationState = CoreUtils.readEnum(elem, "calculationState", CalculationState.class, true);
    rc.inputState = CoreUtils.readEnum(elem, "inputState", InputState.class, false);
    rc.calculationType = CoreUtils.readEnum(elem, "calculationType", PhysicalAttributeCalculationType.class, false);
    return rc;
  }

  /**
   * Writes nothing and returns null for a null or empty list; otherwise it writes one
   * fluidAttribute element per entry, in list order, under the wrapper.
   */
  private Element writeAttributeList(Document doc, Element parent, List attributes, String wrapperElem) {
    if(attributes == null || attributes.isEmpty()) {
      return null;
    }

    Element rc = doc.createElement(wrapperElem);
    parent.appendChild(rc);

    for(Iterator i = attributes.iterator(); i.hasNext(); ) {
      AttributeEntry attr = (AttributeEntry)i.next();
      writeAttribute(doc, rc, attr, "fluidAttribute");
    }

    return rc;
  }

  /**
   * Writes the attribute's own XML straight into the wrapper and adds each non-null state as a
   * child element holding the enum's name, the layout readAttribute expects.
   */
  private Element writeAttribute(Document doc, Element parent, AttributeEntry attr, String wrapperElem) {
    if(attr == null) {
      return null;
    }

    Element rc = doc.createElement(wrapperElem);
    parent.appendChild(rc);

    Element elem;

    CoreUtils.writeXml(attr.attribute, rc, doc, logger);
    if(attr.calculationState != null) {
      elem = doc.createElement("calculationState");
      rc.appendChild(elem);
      elem.setTextContent(attr.calculationState.toString());
    }
    if(attr.inputState != null) {
      elem = doc.createElement("inputState");
      rc.appendChild(elem);
      elem.setTextContent(attr.inputState.toString());
    }
    if(attr.calculationType != null) {
      elem = doc.createElement("calculationType");
      rc.appendChild(elem);
      elem.setTextContent(attr.calculationType.toString());
    }

    return rc;
  }

  public final ProjectData getProjectData() {
    return projectData;
  }

  public final EnergyEfficiencyData getEnergyEfficiencyData() {
    return energyEfficiencyData;
  }

  /**
   * Besides fromXml, this is the only way the field is set. load and fromXml clear it through
   * reset, so this must be called after them for the value to be kept.
   */
  public final void setEnergyEfficiencyData(EnergyEfficiencyData energyEfficiencyData) {
    this.energyEfficiencyData = energyEfficiencyData;
  }

}
