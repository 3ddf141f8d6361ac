/*
 * Turns a Status into user-facing text by testing its runtime type in a fixed order and taking the
 * first matching branch. Message templates come from the caller's ResourceBundle and are filled
 * either by replacing ${name} placeholders or by positional MessageFormat arguments. Display names
 * for attributes and units come from the SizingSession's providers, with a fallback to the type's
 * toString when that lookup throws. Values are rendered by formatPhysicalAttributeValue through
 * the session's number formatter. A status of any type not handled here raises
 * IllegalArgumentException.
 */
package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.MeterAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.gui.common.NumberFormatter;
import com.garnelor.kross.gui.common.SizingSession;

import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;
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
 * Utility class for formatting {@link Status} messages.
 *
 */
public class StatusFormatter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Logger logger = LoggerFactory.getLogger(StatusFormatter.class);

	/**
	 * The {@link SizingSession} that should be used for formatting.
	 */
	protected final SizingSession sizingSession;

	/**
	 * Constructs the {@link StatusFormatter}.
	 * 
	 * @param sizingSession
	 *            The {@link SizingSession} that should be used for formatting.
	 */
	public StatusFormatter(SizingSession sizingSession) {
		// The session's providers are queried on every format call, so output follows the session
		// state at call time, not at construction.
		this.sizingSession = sizingSession;
	}

	/**
	 * Formats the given {@link Status}.
	 * 
	 * @param status
	 *            The {@link Status} to format.
	 * @param lineBreak
	 *            The line break to use.
	 * @param resourceBundle
	 *            The {@link ResourceBundle} holding the message texts.
	 * @return The {@link String} representation of the {@link Status} or <code>null</code> if status is null.
	 */
	@SuppressWarnings("unchecked")
	public String formatStatus(Status status, String lineBreak, ResourceBundle resourceBundle) {
		// Null input yields null, unlike a MessageStatus with no key, which yields an empty
		// string.
		if (status == null) {
			return null;
		}
		// The order of these instanceof tests matters: WrappedExceptionStatus extends
		// MessageStatus, so it must be tested first or wrapped exceptions would lose the throwable
		// details.
		if (status instanceof DependentCalculationFailed) {
			DependentCalculationFailed specializedStatus = (DependentCalculationFailed) status;
			StringBuilder sb = new StringBuilder();
			String message = resourceBundle.getString("status.automaticCalculationFailed");
			sb.append(message);
			// Emits one line per failed dependent attribute type; only the map's keys are used.
			for (PhysicalAttributeType dependentAttributeType : specializedStatus.getDependendFailures().keySet()) {
				sb.append(lineBreak);
				String attributeName;
				try {
					// A new attribute is built from the type just to look up its display name; any
					// exception while creating or enriching it falls back to the type's toString.
					PhysicalAttribute attribute = PhysicalAttributeFactory.createPhysicalAttribute(dependentAttributeType);
					attributeName = sizingSession.getPhysicalAttributeProvider().enrichPhysicalAttribute(attribute)
							.getName().get();
				} catch (Exception exc) {
					attributeName = dependentAttributeType.toString();
				}
				// capitalize upper-cases only the first character, so "flow rate" becomes "Flow
				// rate".
				sb.append(capitalize(attributeName));
			}
			return sb.toString();
		} else if (status instanceof CalculationDataOutOfRange) {
			CalculationDataOutOfRange specializedStatus = (CalculationDataOutOfRange) status;
			StringBuilder sb = new StringBuilder();
			String message = resourceBundle.getString("status.rangeNotInFluidDatabase");
			sb.append(message);
			// Each entry becomes a line like "Name (min:..., max:...)"; a null bound leaves its
			// slot empty because formatPhysicalAttributeValue returns "" for null.
			for (Map.Entry<PhysicalAttribute, Range<PhysicalAttribute>> entry : specializedStatus.getOutOfRangeAttributes()
					.entrySet()) {
				PhysicalAttribute attribute = entry.getKey();
				Range<PhysicalAttribute> range = entry.getValue();
				sb.append(lineBreak);
				String attributeName;
				try {
					attributeName = sizingSession.getPhysicalAttributeProvider().enrichPhysicalAttribute(attribute)
							.getName().get();
				} catch (Exception exc) {
					attributeName = attribute.getType().toString();
				}
				sb.append(capitalize(attributeName));
				sb.append(" (min:");
				sb.append(formatPhysicalAttributeValue(range.getMin()));
				sb.append(", max:");
				sb.append(formatPhysicalAttributeValue(range.getMax()));
				sb.append(")");
			}

			return sb.toString();
		} else if (status instanceof WrappedExceptionStatus) {
			WrappedExceptionStatus specializedStatus = (WrappedExceptionStatus) status;
			StringBuilder sb = new StringBuilder();
			String message = resourceBundle.getString(specializedStatus.getResourceKey());
			// Each ${key} is replaced by the parameter's toString, e.g. key "file" with value
			// "a.xml" turns "${file} missing" into "a.xml missing"; placeholders without a
			// parameter stay as written.
			for (Map.Entry<String, Object> entry : specializedStatus.getMessageParameters().entrySet()) {
				message = message.replace("${" + entry.getKey() + "}", entry.getValue().toString());
			}
			sb.append(message);
			Throwable throwable = specializedStatus.getThrowable();
			// With a throwable, the text adds its message if non-null, the "caused by" label with
			// the simple class name, and only the top stack frame.
			if (throwable != null) {
				sb.append(lineBreak);
				String exceptionMessage = throwable.getMessage();
				if (exceptionMessage != null) {
					sb.append(exceptionMessage);
					sb.append(lineBreak);
				}
				sb.append(resourceBundle.getString("unhandledException.causedBy"));
				sb.append(" ");
				sb.append(throwable.getClass().getSimpleName());
				sb.append(lineBreak);
				StackTraceElement[] stackTrace = throwable.getStackTrace();
				if (stackTrace != null && stackTrace.length > 0) {
					sb.append(resourceBundle.getString("unhandledException.location"));
					sb.append(" ");
					sb.append(stackTrace[0]);
				}
			}
			return sb.toString();
		} else if (status instanceof MessageStatus) {
			MessageStatus specializedStatus = (MessageStatus) status;
			// A null key returns "" before the lookup, since ResourceBundle.getString throws on a
			// null key.
			if (specializedStatus.getResourceKey() == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			String message = resourceBundle.getString(specializedStatus.getResourceKey());
			for (Map.Entry<String, Object> entry : specializedStatus.getMessageParameters().entrySet()) {
				message = message.replace("${" + entry.getKey() + "}", entry.getValue().toString());
			}
			sb.append(message);
			return sb.toString();
		} else if (status instanceof XmlWrongVersionStatus) {
			XmlWrongVersionStatus specializedStatus = (XmlWrongVersionStatus) status;
			StringBuilder sb = new StringBuilder();
			String message = resourceBundle.getString("status.xmlWrongVersion");
			// The template uses positional MessageFormat arguments: {0} expected version, {1}
			// found version, {2} model class simple name; MessageFormat also gives single quotes a
			// special meaning.
			message = MessageFormat.format(message, specializedStatus.getExpectedVersion(), specializedStatus
					.getFoundVersion(), specializedStatus.getModelClass().getSimpleName());
			sb.append(message);
			sb.append(lineBreak);

			return sb.toString();
		} else if (status instanceof XmlInvalidElementStatus) {
			XmlInvalidElementStatus specializedStatus = (XmlInvalidElementStatus) status;
			StringBuilder sb = new StringBuilder();
			String message = resourceBundle.getString("status.xmlInvalidElement");
			// The element's toString is the fallback text; if serialisation fails, the error is
			// logged and formatting carries on with this fallback.
			String xml = specializedStatus.getParentElement().toString();
			try {
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// Output is indented and has no XML declaration; the transformer's newlines are
				// then replaced by lineBreak so the XML follows the caller's line convention.
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf8");
				StringWriter stringWriter = new StringWriter();
				StreamResult result = new StreamResult(stringWriter);
				DOMSource source = new DOMSource(specializedStatus.getParentElement());
				transformer.transform(source, result);
				xml = stringWriter.toString().trim();
				xml = xml.replace("\n", lineBreak);
			} catch (Exception exc) {
				logger.error("error during XML formatting", exc);
			}
			// {0} is the element name, {1} the XML and {2} the line break, so the template can
			// place breaks itself.
			message = MessageFormat.format(message, specializedStatus.getElementName(), xml, lineBreak);
			sb.append(message);
			sb.append(lineBreak);

			return sb.toString();
		} else if (status instanceof InvalidMeterConfiguration) {
			InvalidMeterConfiguration specializedStatus = (InvalidMeterConfiguration) status;
			StringBuilder sb = new StringBuilder();

			StringBuilder missingAttributes = new StringBuilder();
			// The separator goes before every name except the first, so [a, b] gives "a, b" and an
			// empty list gives "".
			for (MeterAttribute missingAttribute : specializedStatus.getMissingAttributes()) {
				if (missingAttributes.length() > 0) {
					missingAttributes.append(", ");
				}
				missingAttributes.append(missingAttribute.getName().get());
			}

			String message = resourceBundle.getString("status.invalidMeterConfiguration");
			// {0} is the meter name, {1} the meter combination rendered for that meter, and {2}
			// the joined missing attributes.
			message = MessageFormat.format(message, specializedStatus.getMeter().getName().get(), specializedStatus
					.getMeterCombination().toString(specializedStatus.getMeter()), missingAttributes);
			sb.append(message);
			sb.append(lineBreak);

			return sb.toString();
		} else if (status instanceof PhysicalAttributeOutOfRange) {
			PhysicalAttributeOutOfRange specializedStatus = (PhysicalAttributeOutOfRange) status;
			StringBuilder sb = new StringBuilder();
			// The type name is set first as a fallback; if enrichment throws, only an error is
			// logged and the fallback is used.
			String attributeName = specializedStatus.getPhysicalAttribute().getType().toString();
			try {
				attributeName = sizingSession.getPhysicalAttributeProvider()
						.enrichPhysicalAttribute(specializedStatus.getPhysicalAttribute()).getName().get();
			} catch (Exception exc) {
				logger.error("could not get FatPhysicalAttribute for " + specializedStatus.getPhysicalAttribute().getType());
			}
			sb.append(resourceBundle.getString("status.physicalAttributeOutOfRange.text"));
			sb.append(" ");
			PhysicalAttribute min = specializedStatus.getValidRange().getMin();
			PhysicalAttribute max = specializedStatus.getValidRange().getMax();
			// Template choice: both bounds give "between", only min gives "greaterThen", and only
			// max or no bound at all gives "lessThen". The status's inclusion flags are not
			// consulted.
			if (min != null && max != null) {
				sb.append(resourceBundle.getString("status.physicalAttributeOutOfRange.between"));
			} else if (min != null) {
				sb.append(resourceBundle.getString("status.physicalAttributeOutOfRange.greaterThen"));
			} else {
				sb.append(resourceBundle.getString("status.physicalAttributeOutOfRange.lessThen"));
			}
			// Replacement runs over the whole built text, the intro plus the chosen template, so
			// any of the four placeholders may appear in either part; a null bound becomes "".
			return sb.toString().replace("${attributeName}", attributeName).replace(
					"${attributeValue}", formatPhysicalAttributeValue(specializedStatus.getPhysicalAttribute())).replace(
					"${minValue}", formatPhysicalAttributeValue(min)).replace("${maxValue}", formatPhysicalAttributeValue(max));
		} else if (status instanceof UnitNotSupported) {
			UnitNotSupported specializedStatus = (UnitNotSupported) status;
			StringBuilder sb = new StringBuilder();
			String unitName = null;
			// Prefers the Unit's own type when a Unit is present, otherwise uses the stored
			// UnitType.
			if (specializedStatus.getUnit() != null) {
				unitName = specializedStatus.getUnit().getType().toString();
			} else {
				unitName = specializedStatus.getUnitType().toString();
			}
			sb.append(resourceBundle.getString("status.unitNotSupported"));
			return sb.toString().replace("${unitName}", unitName);
		} else if (status instanceof MissingNeededInputs) {
			MissingNeededInputs specializedStatus = (MissingNeededInputs) status;
			StringBuilder sb = new StringBuilder();
			// Names come from bundle keys "physical_attribute." plus the type's toString; a
			// missing key makes getString throw MissingResourceException, which is not caught
			// here.
			String attributeName = resourceBundle.getString("physical_attribute."
					+ specializedStatus.getPhysicalAttributeType());
			StringBuilder missingInputs = new StringBuilder();
			for (PhysicalAttributeType attributeType : specializedStatus.getMissingInputs()) {
				if (missingInputs.length() > 0) {
					missingInputs.append(", ");
				}
				missingInputs.append(resourceBundle.getString("physical_attribute." + attributeType));
			}
			sb.append(resourceBundle.getString("status.missingNeededInputs"));
			return sb.toString().replace("${attributeName}", attributeName).replace("${missingAttributes}", missingInputs);
		} else if (status instanceof SteamIsNotSuperheated) {
			SteamIsNotSuperheated specializedStatus = (SteamIsNotSuperheated) status;
			// The steam and water branches fill the same three placeholders, each value carrying
			// its unit name and, for pressures, the reference.
			String message = resourceBundle.getString("status.steamSaturationPoint");
			message = message.replace("${temperature}", formatPhysicalAttributeValue(specializedStatus.getTemperature()));
			message = message.replace("${pressure}", formatPhysicalAttributeValue(specializedStatus.getPressure()));
			message = message.replace("${saturationTemperature}", formatPhysicalAttributeValue(specializedStatus
					.getSaturationTemperature()));
			return message;
		} else if (status instanceof WaterIsNotLiquid) {
			WaterIsNotLiquid specializedStatus = (WaterIsNotLiquid) status;
			String message = resourceBundle.getString("status.waterIsNotLiquid");
			message = message.replace("${temperature}", formatPhysicalAttributeValue(specializedStatus.getTemperature()));
			message = message.replace("${pressure}", formatPhysicalAttributeValue(specializedStatus.getPressure()));
			message = message.replace("${saturationTemperature}", formatPhysicalAttributeValue(specializedStatus
					.getSaturationTemperature()));
			return message;
		} else if (status instanceof MeasuringPrincipleNotSupported) {
			MeasuringPrincipleNotSupported specializedStatus = (MeasuringPrincipleNotSupported) status;
			String message = resourceBundle.getString("status.measuringPrincipleNotSupported");
			// The principle type is inserted through its toString, not a bundle lookup.
			message = message.replace("${measuringPrincipleType}", specializedStatus.getMeasuringPrincipleType().toString());
			return message;			
		} else {
			// Reached by any Status subclass that matches none of the branches above.
			throw new IllegalArgumentException("invalid status " + status);
		}
	}

	/**
	 * Formats the value of the given {@link PhysicalAttribute} together with its unit name and, for pressures, its
	 * reference.
	 * 
	 * @param physicalAttribute
	 *            The {@link PhysicalAttribute} to format.
	 * @return The formatted value or an empty {@link String} if the attribute is null.
	 */
	protected String formatPhysicalAttributeValue(PhysicalAttribute physicalAttribute) {
		// Returning "" lets templates with a missing bound still be filled, leaving an empty slot.
		if (physicalAttribute == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The formatter is chosen per attribute type by the session's measuring principle; the
		// second format argument is passed as null.
		NumberFormatter numberFormatter = sizingSession.getMeasuringPrinciple().getNumberFormatter(
				physicalAttribute.getType());
		sb.append(numberFormatter.format(physicalAttribute.getValue(), null));
		String unitName = null;
		try {
			// The unit type's name is set first as a fallback for a failed enrichment. If
			// getUnit() is null, this line throws, unitName stays null and no unit is appended.
			unitName = physicalAttribute.getUnit().getType().toString();
			unitName = sizingSession.getUnitProvider().enrichUnit(physicalAttribute.getUnit()).getName();
		} catch (Exception exc) {
			logger.error("could not get FatUnit for physical Attribute:\n" + physicalAttribute.toDebugString(0));
		}
		if (unitName != null) {
			sb.append(" ");
			sb.append(unitName);
		}
		// Pressures always get a space after the unit, so a null reference leaves the text ending
		// in a trailing space.
		if (physicalAttribute instanceof PressureAttribute) {
			sb.append(" ");
			PressureReferenceType reference = ((PressureAttribute) physicalAttribute).getReference();
			if (reference != null) {
				sb.append(reference);			
			}
		}
		return sb.toString();
	}

	/**
	 * Null and empty input are returned unchanged; upper-casing uses the default locale.
	 */
	private String capitalize(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}

		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

}
