/*
 * Turns a Status object into a localized, human-readable message. format tests the concrete status
 * type in a fixed order, reads a template from the given ResourceBundle and fills it in.
 * Placeholders of the form ${name} are filled by plain string replacement; other templates use
 * {0}-style arguments through MessageFormat. Attribute names come from the context's converter,
 * and the code falls back to the type's toString when that lookup throws. Attribute values pass
 * through formatAttribute, which uses the context's measuring device settings and unit converter,
 * so the ConversionContext given to the constructor is shared by every call.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.Parameter;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;

import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusFormatter implements Serializable {
    private final Logger logger = LoggerFactory.getLogger(StatusFormatter.class);

    /**
     * Supplies the converter for display names, the measuring device settings for number
     * formatting and the unit converter for unit names; the shown code only assigns it in the
     * constructor.
     */
    private ConversionContext context;

    public StatusFormatter(ConversionContext context) {
        this.context = context;
    }

    /**
     * Returns null for a null status and throws IllegalArgumentException for a type no branch
     * handles. UnhandledExceptionStatus extends ResourceMessage, so its branch must stay before
     * the ResourceMessage branch, or its cause would never be printed. ResourceBundle.getString
     * throws MissingResourceException for an absent key, and nothing here catches it.
     */
    public final String format(Status status, String lineSeparator, ResourceBundle bundle) {
        if (status == null) {
            return null;
        }

        if (status instanceof DependentCalculationFailure) {
            DependentCalculationFailure dependentCalculationFailure = (DependentCalculationFailure) status;

            StringBuilder sb = new StringBuilder();

            // The title comes first, then one line per failing attribute type, each preceded by
            // lineSeparator, so the text never ends with a separator; the line order follows the
            // map's key order.
            String failedAttributesTitle = bundle.getString("status.automaticCalculationFailed");
            sb.append(failedAttributesTitle);

            for (PhysicalAttributeType physicalAttributeType : dependentCalculationFailure.getDependentFailures().keySet()) {
                sb.append(lineSeparator);
                String name;
                try {
                    // A default attribute of the type is built only so the converter can give its
                    // display name; any exception on the way falls back to the type's toString.
                    PhysicalAttribute physicalAttribute = PhysicalAttributeFactory.createPhysicalAttribute(physicalAttributeType);
                    name = (String) context.getConverter().convert(physicalAttribute).getName().getCurrentResource();
                } catch (Exception e) {
                    name = physicalAttributeType.toString();
                }
                // Only the first character is upper-cased, e.g. "flow rate" becomes "Flow rate".
                String capitalizedName = capitalize(name);
                sb.append(capitalizedName);
            }

            return sb.toString();
        } else if (status instanceof CalculationOutOfRange) {
            CalculationOutOfRange outOfRangeStatus = (CalculationOutOfRange) status;

            StringBuilder sb = new StringBuilder();
            String rangeNotInFluidDatabase = bundle.getString("status.rangeNotInFluidDatabase");
            sb.append(rangeNotInFluidDatabase);

            for (Map.Entry<PhysicalAttribute, Range> e : outOfRangeStatus.getOutOfRangeAttributes().entrySet()) {
                PhysicalAttribute physicalAttribute = e.getKey();
                Range range = e.getValue();

                sb.append(lineSeparator);

                String name;
                try {
                    // If the converter throws, the attribute type's toString is used as the name
                    // instead.
                    name = (String) context.getConverter().convert(physicalAttribute).getName().getCurrentResource();
                } catch (Exception ex) {
                    name = physicalAttribute.getType().toString();
                }
                String capitalizedName = capitalize(name);
                sb.append(capitalizedName);

                // Each line reads "Name (min:<value unit>, max:<value unit>)"; a null bound is
                // rendered by formatAttribute as empty text, giving e.g. "Name (min:, max:...)".
                sb.append(" (min:");
                sb.append(formatAttribute((PhysicalAttribute) range.getMin()));
                sb.append(", max:");
                sb.append(formatAttribute((PhysicalAttribute) range.getMax()));
                sb.append(")");
            }

            return sb.toString();
        } else if (status instanceof UnhandledExceptionStatus) {
            UnhandledExceptionStatus unhandledExceptionStatus = (UnhandledExceptionStatus) status;

            StringBuilder sb = new StringBuilder();
            // The key comes from the status itself; every ${key} in the text is replaced by the
            // toString of the matching parameter value.
            String text = bundle.getString(unhandledExceptionStatus.getResourceKey());
            for (Map.Entry<String, Object> entry : unhandledExceptionStatus.getMessageParameters().entrySet()) {
                text = text.replace("${" + entry.getKey() + "}", entry.getValue().toString());
            }
            sb.append(text);

            Throwable throwable;
            // With a cause present, up to three more lines follow the text: the cause's message if
            // it has one, the "causedBy" text with the exception's simple class name, and the
            // "location" text with the top stack frame, which is where the exception was created.
            if ((throwable = unhandledExceptionStatus.getCause()) != null) {
                sb.append(lineSeparator);
                String message;
                if ((message = throwable.getMessage()) != null) {
                    sb.append(message);
                    sb.append(lineSeparator);
                }

                sb.append(bundle.getString("unhandledException.causedBy"));
                sb.append(" ");
                sb.append(throwable.getClass().getSimpleName());

                sb.append(lineSeparator);
                StackTraceElement[] stackTraceElements;
                // An empty stack trace skips the location text, but the separator appended just
                // above is still there, so the message then ends with a separator.
                if ((stackTraceElements = throwable.getStackTrace()) != null && stackTraceElements.length > 0) {
                    sb.append(bundle.getString("unhandledException.location"));
                    sb.append(" ");
                    sb.append(stackTraceElements[0]);
                }
            }

            return sb.toString();
        } else if (status instanceof ResourceMessage) {
            ResourceMessage resourceMessageStatus;

            // A null key returns empty text before any lookup, since ResourceBundle.getString
            // throws NullPointerException for a null key.
            if ((resourceMessageStatus = (ResourceMessage) status).getResourceKey() == null) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            String text = bundle.getString(resourceMessageStatus.getResourceKey());
            // A null parameter renders as empty text.
            for (Map.Entry<String, Object> entry : resourceMessageStatus.getMessageParameters().entrySet()) {
                text = text.replace("${" + entry.getKey() + "}", Objects.toString(entry.getValue(), ""));
            }
            sb.append(text);

            return sb.toString();
        } else if (status instanceof XmlWrongVersionStatus) {
            XmlWrongVersionStatus xmlWrongVersionStatus = (XmlWrongVersionStatus) status;

            StringBuilder sb = new StringBuilder();
            String text = bundle.getString("status.xmlWrongVersion");

            // {0} is the expected version, {1} the found version and {2} the model class's simple
            // name; MessageFormat formats the long numbers with the locale's grouping, so 1000 may
            // appear as "1,000". A separator is appended after the text.
            sb.append(MessageFormat.format(text, xmlWrongVersionStatus.getExpectedVersion(), xmlWrongVersionStatus.getFoundVersion(), xmlWrongVersionStatus.getModelClass().getSimpleName()));
            sb.append(lineSeparator);

            return sb.toString();
        } else if (status instanceof XmlInvalidElementStatus) {
            XmlInvalidElementStatus xmlInvalidElementStatus = (XmlInvalidElementStatus) status;
            StringBuilder sb = new StringBuilder();
            String text = bundle.getString("status.xmlInvalidElement");

            // The element's toString is the fallback text if serialization throws; the error is
            // logged and formatting continues.
            String prettyPrintedParentElement = xmlInvalidElementStatus.getParentElement().toString();
            try {
                // The parent element is serialized without an XML declaration and with
                // indentation, then trimmed and its "\n" breaks swapped for lineSeparator so it
                // fits the rest of the message.
                TransformerFactory transfac = TransformerFactory.newInstance();
                Transformer trans = transfac.newTransformer();
                trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                trans.setOutputProperty(OutputKeys.INDENT, "yes");
                //create string from xml tree
                trans.setOutputProperty(OutputKeys.ENCODING, "utf8");
                StringWriter sw = new StringWriter();
                StreamResult result = new StreamResult(sw);
                DOMSource source = new DOMSource(xmlInvalidElementStatus.getParentElement());
                trans.transform(source, result);
                prettyPrintedParentElement = sw.toString().trim();
                prettyPrintedParentElement = prettyPrintedParentElement.replace("\n", lineSeparator);
            } catch (Exception e) {
                logger.error("error during XML formatting", e);
            }

            // {0} is the invalid element name, {1} the serialized parent and {2} the line
            // separator, so the template can place its own line breaks.
            sb.append(MessageFormat.format(text, xmlInvalidElementStatus.getElementName(), prettyPrintedParentElement, lineSeparator));
            sb.append(lineSeparator);

            return sb.toString();
        } else if (status instanceof InvalidMeterConfiguration) {
            InvalidMeterConfiguration invalidMeterConfigurationStatus = (InvalidMeterConfiguration) status;

            StringBuilder sb = new StringBuilder();

            StringBuilder missingParameterKeysBuilder = new StringBuilder();
            // Builds a ", "-joined list of the missing parameters' display texts, e.g. "A, B"; the
            // separator is added only before the second and later entries.
            for (Parameter missingAttribute : (List<Parameter>) invalidMeterConfigurationStatus.getMissingAttributes()) {
                if (missingParameterKeysBuilder.length() > 0) {
                    missingParameterKeysBuilder.append(", ");
                }
                missingParameterKeysBuilder.append((String) missingAttribute.getResource().getCurrentResource());
            }

            String messageToBeFormatted = bundle.getString("status.invalidMeterConfiguration");
            // {0} is the meter's display name, {1} the meter as formatted by its combination and
            // {2} the joined missing-parameter list, which MessageFormat renders through toString.
            sb.append(MessageFormat.format(messageToBeFormatted, (String) invalidMeterConfigurationStatus.getMeter().getNameResource().getCurrentResource(), invalidMeterConfigurationStatus.getMeterCombination().formatMeter(invalidMeterConfigurationStatus.getMeter()), missingParameterKeysBuilder));
            sb.append(lineSeparator);

            return sb.toString();
        } else if (status instanceof PhysicalAttributeOutOfRange) {
            PhysicalAttributeOutOfRange attributeOutOfRangeStatus = (PhysicalAttributeOutOfRange) status;

            StringBuilder sb = new StringBuilder();
            // The type's toString is kept as the name if the converter throws; the failure is
            // logged without the exception.
            String attributeName = attributeOutOfRangeStatus.getPhysicalAttribute().getType().toString();
            try {
                attributeName = (String) context.getConverter().convert(attributeOutOfRangeStatus.getPhysicalAttribute()).getName().getCurrentResource();
            } catch (Exception e) {
                logger.error("could not get FatPhysicalAttribute for " + attributeOutOfRangeStatus.getPhysicalAttribute().getType());
            }

            sb.append(bundle.getString("status.physicalAttributeOutOfRange.text"));
            sb.append(" ");
            PhysicalAttribute minValue = (PhysicalAttribute) attributeOutOfRangeStatus.getValidRange().getMin();
            PhysicalAttribute maxValue = (PhysicalAttribute) attributeOutOfRangeStatus.getValidRange().getMax();
            // The template is picked by which bounds exist: both gives "between", only min gives
            // "greaterThen", and only max or neither gives "lessThen". For example, a range with
            // min 0 and no max selects "greaterThen".
            if (minValue != null && maxValue != null) {
                sb.append(bundle.getString("status.physicalAttributeOutOfRange.between"));
            } else if (minValue != null) {
                sb.append(bundle.getString("status.physicalAttributeOutOfRange.greaterThen"));
            } else {
                sb.append(bundle.getString("status.physicalAttributeOutOfRange.lessThen"));
            }

            // All four placeholders are replaced whichever template was chosen; one that is absent
            // from the template is left unaffected, and a null bound becomes empty text.
            String message = sb.toString();
            message = message.replace("${attributeName}", attributeName);
            String value = formatAttribute(attributeOutOfRangeStatus.getPhysicalAttribute());
            message = message.replace("${attributeValue}", value);
            value = formatAttribute(minValue);
            message = message.replace("${minValue}", value);
            value = formatAttribute(maxValue);
            message = message.replace("${maxValue}", value);

            return message;
        } else if (status instanceof UnitNotSupportedStatus) {
            UnitNotSupportedStatus unitNotSupportedStatus = (UnitNotSupportedStatus) status;

            StringBuilder sb = new StringBuilder();
            String unitName;
            // A concrete Unit is preferred when present; otherwise the stored UnitType names the
            // unit.
            if (unitNotSupportedStatus.getUnit() != null) {
                unitName = unitNotSupportedStatus.getUnit().getType().toString();
            } else {
                unitName = unitNotSupportedStatus.getUnitType().toString();
            }

            sb.append(bundle.getString("status.unitNotSupported"));

            String message = sb.toString();
            message = message.replace("${unitName}", unitName);

            return message;
        } else if (status instanceof MissingNeededInputs) {
            MissingNeededInputs missingNeededInputsStatus = (MissingNeededInputs) status;

            StringBuilder sb = new StringBuilder();

            // Keys are built as "physical_attribute." followed by the type's toString, both for
            // the target attribute and for each missing input, and the missing inputs are joined
            // with ", ".
            String targetAttribute = bundle.getString("physical_attribute." + missingNeededInputsStatus.getPhysicalAttributeType());

            StringBuilder missingAttributes = new StringBuilder();
            for (PhysicalAttributeType type : missingNeededInputsStatus.getMissingInputs()) {
                if (missingAttributes.length() > 0) {
                    missingAttributes.append(", ");
                }
                missingAttributes.append(bundle.getString("physical_attribute." + type));
            }

            String temp = bundle.getString("status.missingNeededInputs");
            sb.append(temp);

            String message = sb.toString();
            message = message.replace("${attributeName}", targetAttribute);
            // String.replace accepts the StringBuilder directly as a CharSequence.
            message = message.replace("${missingAttributes}", missingAttributes);

            return message;
        } else if (status instanceof SteamSaturationPointStatus) {
            SteamSaturationPointStatus steamSaturationPointStatus = (SteamSaturationPointStatus) status;

            // The steam and water branches fill the same three placeholders, and formatAttribute
            // turns a null attribute into empty text.
            String messageTemplate = bundle.getString("status.steamSaturationPoint");
            String message = messageTemplate.replace("${temperature}", formatAttribute(steamSaturationPointStatus.getTemperature()));
            message = message.replace("${pressure}", formatAttribute(steamSaturationPointStatus.getPressure()));
            message = message.replace("${saturationTemperature}", formatAttribute(steamSaturationPointStatus.getSaturationTemperature()));

            return message;
        } else if (status instanceof WaterIsNotLiquidStatus) {
            WaterIsNotLiquidStatus waterIsNotLiquidStatus = (WaterIsNotLiquidStatus) status;

            String messageTemplate = bundle.getString("status.waterIsNotLiquid");
            String message = messageTemplate.replace("${temperature}", formatAttribute(waterIsNotLiquidStatus.getTemperature()));
            message = message.replace("${pressure}", formatAttribute(waterIsNotLiquidStatus.getPressure()));
            message = message.replace("${saturationTemperature}", formatAttribute(waterIsNotLiquidStatus.getSaturationTemperature()));

            return message;
        } else if (status instanceof MeasuringPrincipleNotSupported) {
            MeasuringPrincipleNotSupported measuringPrincipleNotSupportedStatus = (MeasuringPrincipleNotSupported) status;

            String messageTemplate = bundle.getString("status.measuringPrincipleNotSupported");
            String message = messageTemplate.replace("${measuringPrincipleType}", measuringPrincipleNotSupportedStatus.getMeasuringPrincipleType().toString());

            return message;
        } else {
            throw new IllegalArgumentException("invalid status " + status);
        }
    }

    /**
     * format the the given attribute as a string, e.g. for error or warning messages
     *
     * @param physicalAttribute - the attribute to be formatted
     * @return the formatted attribute
     */
    private String formatAttribute(PhysicalAttribute physicalAttribute) {
        // Returns "" for null. Otherwise the value is formatted by the measuring device settings,
        // followed by a space and the unit name when one was found, and for a pressure attribute a
        // space and its reference type.
        if (physicalAttribute == null) return "";

        StringBuilder result = new StringBuilder();
        physicalAttribute.getType();
        result.append(context.getMeasuringDevice().getSettings().formatWithRange(physicalAttribute.getValue(), null));

        String unitText = null;
        // The unit type's toString is set first, so if only the converter lookup throws the
        // message still shows a unit; if getUnit() itself fails, unitText stays null and no unit
        // is appended.
        try {
            unitText = physicalAttribute.getUnit().getType().toString();
            unitText = context.getUnitConverter().toFatUnit(physicalAttribute.getUnit()).getName();
        } catch (Exception e) {
            logger.error("could not get FatUnit for physical Attribute:\n" + physicalAttribute.describe(0));
        }

        if (unitText != null) {
            result.append(" ").append(unitText);
        }

        // A pressure attribute always gets a separating space, even when its reference is null,
        // leaving a trailing space in that case.
        if (physicalAttribute instanceof PressureAttribute) {
            result.append(" ");

            PressureReferenceType ref;
            if ((ref = ((PressureAttribute) physicalAttribute).getReference()) != null) {
                result.append(ref);
            }
        }

        return result.toString();
    }

    /**
     * capitalizes the first letter of the given string
     */
    private static String capitalize(String s) {
        // Null and empty strings are returned unchanged; upper-casing uses the default locale.
        if (s == null || s.length() == 0) {
            return s;
        }

        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

}
