/*
 * Turns a Status into localized text by testing its concrete subclass in a fixed instanceof order,
 * taking templates from the caller's ResourceBundle and filling their placeholders. Display names
 * for attributes and units come from the AppContext's attribute converter and unit conversion
 * service, with the enum toString used whenever those lookups throw. Values and units are rendered
 * by formatAttribute through the context's model formatter. The caller's sep string goes between
 * list entries and lines. Two placeholder styles are used: ${name} tokens replaced by plain text
 * replacement, and numbered {0} arguments filled by MessageFormat.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.app.context.AppContext;
import com.garnelor.kross.core.ModelFormatter;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.ComponentItem;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;

import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds localized, human-readable texts for status objects.
 */
public class StatusMessageFormatter implements Serializable {

   private final Logger logger = LoggerFactory.getLogger(StatusMessageFormatter.class);

   /**
    * Source of the attribute converter, model formatter and unit conversion service; it is read on
    * every call rather than cached.
    */
   private AppContext context;

   public StatusMessageFormatter(AppContext context) {
      this.context = context;
   }

   /**
    * Returns null for a null status, an empty string for a MessageStatus without key, and throws
    * IllegalArgumentException for any subclass not handled below. A missing bundle key makes
    * getString throw MissingResourceException. If one status type extends another, the first
    * matching instanceof wins.
    */
   public final String format(Status status, String sep, ResourceBundle msgs) {
      String msg;

      if (status == null) {
         return null;
      } else if (status instanceof CalculationFailedStatus) {
         CalculationFailedStatus cfs = (CalculationFailedStatus) status;
         StringBuilder b = new StringBuilder();
         b.append(msgs.getString("status.automaticCalculationFailed"));
         // The separator precedes every entry, so with sep ";" and two failed types the text reads
         // header;Name1;Name2 with no trailing separator; an empty map leaves just the header.
         for (Iterator it = cfs.getFailedAttributes().keySet().iterator(); it.hasNext();) {
            b.append(sep);
            PhysicalAttributeType t = (PhysicalAttributeType) it.next();
            String attrName;
            try {
               // A fresh attribute of the failed type is created only to ask the converter for its
               // display name; any exception falls back to the type's toString.
               PhysicalAttribute at = PhysicalAttributeFactory.create(t);
               attrName = (String) context.getAttributeConverter().toFatAttribute(at).getPhysicalAttribute()
                       .getName();
            } catch (Exception e) {
               attrName = t.toString();
            }
            b.append(capitalize(attrName));
         }
         msg = b.toString();
      } else if (status instanceof FluidRangeStatus) {
         FluidRangeStatus frs = (FluidRangeStatus) status;
         StringBuilder b = new StringBuilder();
         b.append(msgs.getString("status.rangeNotInFluidDatabase"));
         for (Iterator it = frs.getRanges().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            PhysicalAttribute at = (PhysicalAttribute) e.getKey();
            Range r = (Range) e.getValue();
            b.append(sep);
            String attrName;
            try {
               attrName = (String) context.getAttributeConverter().toFatAttribute(at).getPhysicalAttribute()
                       .getName();
            } catch (Exception ex) {
               attrName = at.getType().toString();
            }
            // Each entry renders as Name (min:X, max:Y); a missing bound is formatted as an empty
            // string by formatAttribute.
            b.append(capitalize(attrName));
            b.append(" (min:");
            b.append(formatAttribute((PhysicalAttribute) r.getMin()));
            b.append(", max:");
            b.append(formatAttribute((PhysicalAttribute) r.getMax()));
            b.append(")");
         }
         msg = b.toString();
      } else if (status instanceof ErrorInfo) {
         ErrorInfo e = (ErrorInfo) status;
         StringBuilder b = new StringBuilder();
         String text = msgs.getString(e.getMessageKey());
         for (Iterator it = e.getParameters().entrySet().iterator(); it.hasNext();) {
            Map.Entry pair = (Map.Entry) it.next();
            // Each parameter replaces every literal ${key} occurrence, e.g. key file with value
            // a.xml turns ${file} into a.xml; a null parameter value throws NullPointerException
            // at toString, and unknown tokens stay in the text.
            String key = "${" + pair.getKey() + "}";
            String value = pair.getValue().toString();
            text = text.replace(key, value);
         }
         b.append(text);
         // The cause adds its message when present, then the causedBy label with the exception's
         // simple class name, then only the top stack frame as location.
         Throwable cause = e.getCause();
         if (cause != null) {
            b.append(sep);
            String causeMsg = cause.getMessage();
            if (causeMsg != null) {
               b.append(causeMsg);
               b.append(sep);
            }
            b.append(msgs.getString("unhandledException.causedBy"));
            b.append(" ");
            b.append(cause.getClass().getSimpleName());
            b.append(sep);
            StackTraceElement[] stackTrace = cause.getStackTrace();
            if (stackTrace != null && stackTrace.length > 0) {
               b.append(msgs.getString("unhandledException.location"));
               b.append(" ");
               b.append(stackTrace[0]);
            }
         }
         msg = b.toString();
      } else if (status instanceof MessageStatus) {
         MessageStatus messageStatus = (MessageStatus) status;
         // This branch returns directly without a trailing separator, and a null key
         // short-circuits to an empty string instead of a bundle lookup.
         if (messageStatus.getMessageKey() == null) {
            return "";
         }
         StringBuilder b = new StringBuilder();
         String text = msgs.getString(messageStatus.getMessageKey());
         for (Iterator it = messageStatus.getParameters().entrySet().iterator(); it.hasNext();) {
            Map.Entry pair = (Map.Entry) it.next();
            String key = "${" + pair.getKey() + "}";
            String value = pair.getValue().toString();
            text = text.replace(key, value);
         }
         b.append(text);
         return b.toString();
      } else if (status instanceof XmlVersionStatus) {
         XmlVersionStatus s = (XmlVersionStatus) status;
         StringBuilder b = new StringBuilder();
         String msgTmpl = msgs.getString("status.xmlWrongVersion");
         // MessageFormat fills {0} with the found version, {1} with the expected one and {2} with
         // the target class's simple name; single quotes in the template are treated as quoting by
         // MessageFormat.
         b.append(MessageFormat.format(msgTmpl, s.getVersion(), s.getExpectedVersion(),
                 s.getTargetClass().getSimpleName()));
         b.append(sep);
         msg = b.toString();
      } else if (status instanceof XmlElementStatus) {
         XmlElementStatus s = (XmlElementStatus) status;
         StringBuilder b = new StringBuilder();
         String msgTmpl = msgs.getString("status.xmlInvalidElement");
         // Falls back to the element's toString; it is replaced only when the transform succeeds,
         // otherwise the error is logged and the fallback kept.
         String content = s.getElement().toString();
         try {
            TransformerFactory trFactory = TransformerFactory.newInstance();
            Transformer trf = trFactory.newTransformer();
            trf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trf.setOutputProperty(OutputKeys.INDENT, "yes");
            trf.setOutputProperty(OutputKeys.ENCODING, "utf8");
            StringWriter sw = new StringWriter();
            StreamResult resDom = new StreamResult(sw);
            trf.transform(new DOMSource(s.getElement()), resDom);
            // Trimming drops leading and trailing whitespace, and each newline becomes sep so the
            // XML follows the caller's line separator.
            content = sw.toString().trim().replace("\n", sep);
         } catch (Exception e) {
            logger.error("error during XML formatting", e);
         }
         b.append(MessageFormat.format(msgTmpl, s.getElementName(), content, sep));
         b.append(sep);
         msg = b.toString();
      } else if (status instanceof InvalidMeterConfigStatus) {
         InvalidMeterConfigStatus s = (InvalidMeterConfigStatus) status;
         StringBuilder b = new StringBuilder();
         StringBuilder names = new StringBuilder();
         for (Iterator it = s.getInvalidItems().iterator(); it.hasNext();) {
            ComponentItem item = (ComponentItem) it.next();
            // Labels are joined with comma and space; an empty item list leaves the names argument
            // empty.
            if (names.length() > 0) names.append(", ");
            names.append(item.getLabel().getValue());
         }
         String msgTmpl = msgs.getString("status.invalidMeterConfiguration");
         // {0} is the meter definition name, {1} the constraint's description of this meter, {2}
         // the joined labels.
         b.append(MessageFormat.format(msgTmpl, s.getMeter().getDefinition().getName(),
                 s.getConstraint().describe(s.getMeter()), names));
         b.append(sep);
         msg = b.toString();
      } else if (status instanceof PhysicalAttributeOutOfRangeStatus) {
         PhysicalAttributeOutOfRangeStatus s = (PhysicalAttributeOutOfRangeStatus) status;
         StringBuilder b = new StringBuilder();
         // Set before the try so a failed converter lookup, which is only logged, still leaves the
         // enum name.
         String attributeName = s.getAttribute().getType().toString();
         try {
            attributeName = (String) context.getAttributeConverter().toFatAttribute(s.getAttribute())
                    .getPhysicalAttribute().getName();
         } catch (Exception e) {
            logger.error("could not get FatPhysicalAttribute for "
                    + s.getAttribute().getType());
         }

         b.append(msgs.getString("status.physicalAttributeOutOfRange.text"));
         b.append(" ");
         PhysicalAttribute min = (PhysicalAttribute) s.getRange().getMin();
         PhysicalAttribute max = (PhysicalAttribute) s.getRange().getMax();
         // The template is chosen by the bounds present: both gives between, only min gives
         // greaterThen, and only max or none gives lessThen; the absent bound then formats to an
         // empty string.
         if (min != null && max != null) {
            b.append(msgs.getString("status.physicalAttributeOutOfRange.between"));
         } else if (min != null) {
            b.append(msgs.getString("status.physicalAttributeOutOfRange.greaterThen"));
         } else {
            b.append(msgs.getString("status.physicalAttributeOutOfRange.lessThen"));
         }
         String msgText = b.toString();
         msgText = msgText.replace("${attributeName}", attributeName);
         msgText = msgText.replace("${attributeValue}", formatAttribute(s.getAttribute()));
         msgText = msgText.replace("${minValue}", formatAttribute(min));
         msgText = msgText.replace("${maxValue}", formatAttribute(max));
         msg = msgText;
      } else if (status instanceof UnitNotSupportedStatus) {
         UnitNotSupportedStatus s = (UnitNotSupportedStatus) status;
         StringBuilder b = new StringBuilder();
         String unitName;
         // A unit object wins over the raw unit name; when getUnit is null, getUnitName must be
         // non-null or toString throws.
         if (s.getUnit() != null) {
            unitName = s.getUnit().getType().toString();
         } else {
            unitName = s.getUnitName().toString();
         }

         b.append(msgs.getString("status.unitNotSupported"));

         String msgText = b.toString();
         msgText = msgText.replace("${unitName}", unitName);
         msg = msgText;
      } else if (status instanceof MissingInputsStatus) {
         MissingInputsStatus s = (MissingInputsStatus) status;
         StringBuilder b = new StringBuilder();
         // Bundle keys are physical_attribute. plus the type's toString, both for the main
         // attribute and for each missing one.
         String attrName = msgs.getString("physical_attribute." + s.getAttributeType());
         StringBuilder missingAttribNames = new StringBuilder();

         for (Iterator it = s.getMissingAttributes().iterator(); it.hasNext(); ) {
            PhysicalAttributeType type = (PhysicalAttributeType) it.next();
            if (missingAttribNames.length() > 0) {
               missingAttribNames.append(", ");
            }
            missingAttribNames.append(msgs.getString("physical_attribute." + type));
         }
         b.append(msgs.getString("status.missingNeededInputs"));

         String msgText = b.toString();
         msgText = msgText.replace("${attributeName}", attrName);
         msgText = msgText.replace("${missingAttributes}", missingAttribNames);
         msg = msgText;
      } else if (status instanceof SteamSaturationStatus) {
         SteamSaturationStatus s = (SteamSaturationStatus) status;
         String msgText = msgs.getString("status.steamSaturationPoint");
         // Temperature, pressure and saturation temperature are filled the same way in the
         // WaterNotLiquidStatus branch below; only the template key differs.
         msgText = msgText.replace("${temperature}", formatAttribute(s.getTemperature()));
         msgText = msgText.replace("${pressure}", formatAttribute(s.getPressure()));
         msgText = msgText.replace("${saturationTemperature}", formatAttribute(s.getSaturationTemperature()));
         msg = msgText;
      } else if (status instanceof WaterNotLiquidStatus) {
         WaterNotLiquidStatus s = (WaterNotLiquidStatus) status;
         String msgText = msgs.getString("status.waterIsNotLiquid");
         msgText = msgText.replace("${temperature}", formatAttribute(s.getTemperature()));
         msgText = msgText.replace("${pressure}", formatAttribute(s.getPressure()));
         msgText = msgText.replace("${saturationTemperature}", formatAttribute(s.getSaturationTemperature()));
         msg = msgText;
      } else if (status instanceof MeasuringPrincipleNotSupportedStatus) {
         MeasuringPrincipleNotSupportedStatus s = (MeasuringPrincipleNotSupportedStatus) status;
         String msgText = msgs.getString("status.measuringPrincipleNotSupported");
         msgText = msgText.replace("${measuringPrincipleType}", s.getMeasuringPrincipleType().toString());
         msg = msgText;
      } else {
         throw new IllegalArgumentException("invalid status " + status);
      }
      return msg;
   }

   /**
    * Null gives an empty string. Otherwise the value is formatted first, then a space and the unit
    * name, then for pressure a space and its reference type, e.g. value text 2.5 with unit bar
    * becomes 2.5 bar followed by the reference.
    */
   private String formatAttribute(PhysicalAttribute attr) {
      if (attr == null) return "";

      StringBuilder b = new StringBuilder();

      ModelFormatter fmt = context.getModelFormatter();
      attr.getType();
      b.append(fmt.getValueFormatter().format(attr.getValue(), null));

      String unitName = null;
      try {
         // The enum name is set first as fallback and stays if the fat-unit lookup throws; if
         // getUnit is null this line throws, so unitName stays null and no unit text is appended.
         unitName = attr.getUnit().getType().toString();
         unitName = context.getUnitConversionService().toFatUnit(attr.getUnit()).getName();
      } catch (Exception e) {
         logger.error("could not get FatUnit for physical Attribute:\n"
                 + attr.describe(0));
      }

      if (unitName != null) {
         b.append(" ");
         b.append(unitName);
      }

      if (attr instanceof PressureAttribute) {
         b.append(" ");
         PressureAttribute pa = (PressureAttribute) attr;
         PressureReferenceType refType = pa.getReferenceType();
         if (refType != null) {
            b.append(refType);
         }
      }

      return b.toString();
   }

   /**
    * Uppercases only the first character, so pressure becomes Pressure and PRESSURE is unchanged;
    * null and empty strings come back as given.
    */
   private static String capitalize(String str) {
      if (str == null || str.length() == 0) {
         return str;
      }
      return str.substring(0, 1).toUpperCase() + str.substring(1);
   }
}
