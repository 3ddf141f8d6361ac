/*
 * Holds one labelled item of a sizing result: a type, a label, a detail value of one of several
 * kinds, an optional format template, a category and a visibility flag. format turns the detail
 * into display text by filling the ${value} and ${unit} placeholders of a template. It uses the
 * measuring device's number formatter and the unit converter from the ConversionContext. toXml
 * records the detail's runtime class in an attribute, so the one-argument fromXml can check it
 * against the supported classes before handing it to the two-argument fromXml, which rebuilds each
 * field from optional child elements. equals and hashCode follow validate, which compares type,
 * detail, category and visibility but not label or detail format.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.ConversionContext;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A labelled detail of a sizing result that can be formatted for display and
 * stored as XML.
 */
@SuppressWarnings("serial")
public class SizingResultDetail implements Checker, Serializable {

	/**
	 * Starts with type UNSPECIFIED and, through the field initializer, visible true; fromXml keeps
	 * these defaults when the matching child elements are absent.
	 */
	public SizingResultDetail() {
		this.type = SizingResultDetailType.UNSPECIFIED;
	}

	/**
	 * Passed to CoreUtils when child values are written as XML.
	 */
	private Logger logger = LoggerFactory.getLogger(SizingResultDetail.class);

	/**
	 * Type of the content - e.g. temperature value, pressure range
	 */
	private SizingResultDetailType type;
	/**
	 * UI label in the current language
	 */
	private LanguageResource label;
	/**
	 * Detailed information to be displayed - e.g. if type is temperature, the
	 * detail is the current temperature.
	 * 
	 * The detail can be one of the following:
	 * <ul>
	 * <li>PhysicalAttribute</li>
	 * <li>Range (of PhysicalAttributes oder Double)</li>
	 * <li>Double</li>
	 * <li>LanguageResource</li>
	 * <li>String</li>
	 * </ul>
	 */
	private Object detail;

	/**
	 * Free-text grouping key that takes part in equals, hashCode and the XML form but is not used
	 * by format.
	 */
	private String category;

	/**
	 * Classes (and their subclasses) a stored detail may be restored as.
	 */
	private static final Class<?>[] DETAIL_CLASSES = { PhysicalAttribute.class,
			Range.class, Double.class, LanguageResource.class, String.class };

	/**
	 * Display flag; it defaults to true and is always written to XML, whereas the other optional
	 * fields are written only when non-null.
	 */
	private boolean visible = true;

	/**
	 * Template containing ${value} and/or ${unit}. When it is null, format picks a default per
	 * detail kind, and an ACCURACY type replaces it with a fixed template.
	 */
	private String detailFormat;

	public final SizingResultDetailType getType() { return this.type; }
	public final void setType(final SizingResultDetailType type) { this.type = type; }

	public final LanguageResource getLabel() { return this.label; }
	public final void setLabel(final LanguageResource label) { this.label = label; }

	public final Object getDetail() { return this.detail; }
	public final void setDetail(final Object detail) { this.detail = detail; }

	/**
	 * Erzeugt eine String-Repraesentation des Details.
	 *
	 * @param context
	 *            Konvertierungskontext, der fuer die Zahlenformatierung und
	 *            die Umrechnung von {@link Unit}s in lesbare Namen verwendet
	 *            wird
	 * @return String-Repraesentation
	 */
	public final String format(final ConversionContext context) {
		// Working copy of the template, so that defaults chosen below never overwrite the stored
		// detailFormat.
		String localDetailFormat = this.detailFormat;
		boolean detailAsString = false;
		boolean detailIsValue = false;
		boolean detailIsPhysicalAttribute = false;
		boolean detailIsRangeWithValues = false;
		boolean detailIsRangeWithAttributes = false;
		boolean detailIsLanguageResource = false;
		StringBuilder detailString = new StringBuilder();
		String unitName = null;
		// When true, null range ends are skipped instead of being passed to the formatter; only
		// ACCURACY sets it.
		boolean addsuffix = false;

		// Genauigkeiten werden fest in Prozent formatiert
		switch (this.type) {
		// ACCURACY forces unit " %" and template "${value} ${unit}", so a Double detail renders as
		// the formatted number followed by " %", whatever detailFormat holds. The switch needs a
		// non-null type.
		case ACCURACY:
			addsuffix = true;
			unitName = " %";
			localDetailFormat = "${value} ${unit}";
			break;
		default:
			break;
		}

		// ohne Detail und ohne Format gibt es nichts darzustellen
		if (this.detail == null && localDetailFormat == null) {
			return null;
		}

		// determine the type of the inner detail
		if (this.detail instanceof Double) {
			detailIsValue = true;
		} else if (this.detail instanceof Range) {
			// A Range is classified by its min end only. When min is null or of another kind,
			// neither range flag is set, and the Range ends in the final branch, which throws
			// IllegalArgumentException because it is not a PhysicalAttribute.
			if (((Range) this.detail).getMin() instanceof Double) {
				detailIsRangeWithValues = true;
			} else if (((Range) this.detail).getMin() instanceof PhysicalAttribute) {
				detailIsRangeWithAttributes = true;
			}
		} else if (this.detail instanceof String) {
			detailAsString = true;
		} else if (this.detail instanceof PhysicalAttribute) {
			detailIsPhysicalAttribute = true;
		} else if (this.detail instanceof LanguageResource) {
			detailIsLanguageResource = true;
		}

		// Each branch appends the formatted detail to detailString and sets a default template
		// only when none exists yet, so a stored detailFormat is kept except under ACCURACY.
		if (detailIsValue) {
			if (this.detail != null) {
				final Double detailAsValue = (Double) this.detail;
				detailString.append(context.getMeasuringDevice().getSettings().formatValue(detailAsValue));
			}
			if (localDetailFormat == null) {
				localDetailFormat = "${value}";
			}
		} else if (detailIsRangeWithValues) {
			if (this.detail != null) {
				final Range range = (Range) this.detail;
				AbstractNumberFormatter formatter = context.getMeasuringDevice().getSettings();
				// Example: a range from 2.0 to 8.0 gives "<min> ... <max>", with each end
				// formatted relative to the whole range. Under ACCURACY a null min leaves only the
				// max, without separator, and a null max leaves only the min; outside ACCURACY
				// both ends are always passed to the formatter.
				if (!addsuffix || range.getMin() != null) {
					detailString.append(formatter.formatWithRange(
							(Number) range.getMin(), range));
				}
				if (!addsuffix || range.getMax() != null) {
					if (!addsuffix || range.getMin() != null) {
						detailString.append(" ... ");
					}
					detailString.append(formatter.formatWithRange(
							(Number) range.getMax(), range));
				}
			}
			if (localDetailFormat == null) {
				localDetailFormat = "${value}";
			}
		} else if (detailIsRangeWithAttributes) {
			if (this.detail != null) {
				Range range = (Range) this.detail;
				MeasuringDevice device = context.getMeasuringDevice();
				((PhysicalAttribute) range.getMin()).getType();
				AbstractNumberFormatter formatter = device.getSettings();
				// Both ends are reduced to Double, so the formatter gets the same kind of Range as
				// in the plain-number branch. Min is always an attribute here, and a missing max
				// stays null in the reduced Range.
				Range rangeDouble = new Range(
						Double.valueOf(((PhysicalAttribute) range.getMin()).getValue()),
						range.getMax() == null ? null : Double.valueOf(((PhysicalAttribute) range.getMax()).getValue()));
				// Ends are formatted from the attributes' raw values in whatever unit they carry.
				// The unit shown is the min's unit, resolved through the unit converter, and the
				// max's unit is not consulted.
				if (!addsuffix || range.getMin() != null) {
					detailString.append(formatter.formatWithRange(
							Double.valueOf(((PhysicalAttribute) range.getMin()).getValue()), rangeDouble));
				}
				if (!addsuffix || range.getMax() != null) {
					if (!addsuffix || range.getMin() != null) {
						detailString.append(" ... ");
					}
					detailString.append(formatter.formatWithRange(
							Double.valueOf(((PhysicalAttribute) range.getMax()).getValue()), rangeDouble));
				}
				FatUnit u = context.getUnitConverter().toFatUnit(((PhysicalAttribute) range.getMin()).getUnit());
				unitName =  u.getName();
			}
			if (localDetailFormat == null) {
				localDetailFormat = "${value} ${unit}";
			}
		} else if (detailAsString) {
			if (this.detail != null) {
				detailString.append((String) this.detail);
			}
			if (localDetailFormat == null) {
				localDetailFormat = "${value}";
			}
		} else if (detailIsLanguageResource) {
			if (this.detail != null) {
				// The current-language resource is shown through toString when it is not already a
				// String.
				Object res = ((LanguageResource) this.detail).getCurrentResource();
				detailString.append((res instanceof String) ? (String) res : res.toString());
			}
			if (localDetailFormat == null) {
				localDetailFormat = "${value}";
			}
		} else {
			// A null detail combined with a format, which includes every ACCURACY detail, also
			// sets no flag and has no value to show.
			if (this.detail == null) {
				return null;
			}
			// Any other non-null detail kind, such as an Integer, ends here with an exception
			// rather than a null result.
			if (!detailIsPhysicalAttribute) {
				throw new IllegalArgumentException(
						"unsupported detail type " + this.detail);
			}
			if (this.detail != null) {
				PhysicalAttribute val = (PhysicalAttribute) this.detail;
				MeasuringDevice md = context.getMeasuringDevice();
				val.getType();
				AbstractNumberFormatter formatter = md.getSettings();
				// A single attribute is formatted without a surrounding range.
				detailString.append(formatter.formatWithRange(Double.valueOf(val.getValue()),
						null));
				Unit unit;
				// Without a unit, unitName stays null and the default template shows the value
				// only.
				if ((unit = val.getUnit()) != null) {
					FatUnit fatUnit;
					fatUnit = context.getUnitConverter().toFatUnit(unit);
					unitName = fatUnit.getName();
				} else if (localDetailFormat == null) {
					localDetailFormat = "${value}";
				}
			}
			if (localDetailFormat == null) {
				localDetailFormat = "${value} ${unit}";
			}
		}

		// Example: template "${value} ${unit}", detailString "12.5" and unitName "bar" give "12.5
		// bar". An empty detailString leaves the ${value} placeholder in place, and the result is
		// null only when neither a value nor a unit name was substituted, as with an empty String
		// detail that has no unit.
		boolean hasPlaceholder = false;
		if (detailString.length() > 0) {
			localDetailFormat = localDetailFormat
					.replace("${value}", detailString);
			hasPlaceholder = true;
		}

		if (unitName != null) {
			localDetailFormat = localDetailFormat.replace("${unit}", unitName);
			hasPlaceholder = true;
		}

		if (hasPlaceholder) {
			return localDetailFormat;
		} else {
			return null;
		}
	}

	public void toXml(final Element node, final Document doc) {

		// Version 2 must match the version that both fromXml methods verify.
		long version = 2;
		node.setAttribute("version", Long.toString(version));

		// the detail's runtime class is saved so that it can be restored when
		// loading
		node.setAttribute("detailClass",
				this.detail == null ? "null" : this.detail.getClass().getName());
		Element childElement;

		// Optional fields are written only when non-null, so on load their constructor defaults
		// stay in place for absent children. label serializes itself, while detail, detailFormat,
		// category and visible go through CoreUtils.writeXml.
		if (this.type != null) {
			childElement = doc.createElement("type");
			node.appendChild(childElement);
			childElement.setTextContent(this.type.toString());
		}

		if (this.label != null) {
			childElement = doc.createElement("label");
			node.appendChild(childElement);
			this.label.toXml(childElement, doc);
		}

		if (this.detail != null) {
			childElement = doc.createElement("detail");
			node.appendChild(childElement);
			CoreUtils.writeXml(this.detail, childElement, doc, this.logger);
		}

		if (this.detailFormat != null) {
			childElement = doc.createElement("detailFormat");
			node.appendChild(childElement);
			CoreUtils.writeXml(this.detailFormat, childElement, doc,
					this.logger);
		}

		if (this.category != null) {
			childElement = doc.createElement("category");
			node.appendChild(childElement);
			CoreUtils.writeXml(this.category, childElement, doc, this.logger);
		}

		childElement = doc.createElement("visible");
		node.appendChild(childElement);
		CoreUtils.writeXml(Boolean.valueOf(this.visible), childElement, doc, this.logger);
	}

	/**
	 * Reads the detailClass attribute written by toXml. The literal "null" leaves the class null,
	 * which matches toXml writing a detail child only when a detail exists.
	 */
	public static SizingResultDetail fromXml(final Element node) {
		Logger logger = LoggerFactory.getLogger(SizingResultDetail.class);
		long version = 2;
		CoreUtils.verifyLongAttribute(version, node, "version",
				SizingResultDetail.class);
		String className = node.getAttribute("detailClass");
		Class<?> detailClass = null;
		if (!className.equals("null")) {
			try {
				// The class is loaded through this class's loader without running its static
				// initializer. A missing class is logged and rethrown as an unchecked exception.
				detailClass = Class.forName(className, false,
						SizingResultDetail.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				// log and rethrow
				logger.error("could not find detail class '" + className + "'", e);
				throw new RuntimeException("could not find detail class '" + className
						+ "'", e);
			}
			// The check runs before readXml is asked to build the detail, so a stored class name
			// outside DETAIL_CLASSES stops the load.
			if (!isSupportedDetailClass(detailClass)) {
				logger.error("unsupported detail class '" + className + "'");
				throw new RuntimeException("unsupported detail class '" + className
						+ "'");
			}
		}

		return SizingResultDetail.fromXml(node, detailClass);
	}

	/**
	 * Accepts the listed classes and their subclasses; for example, a PressureAttribute passes as
	 * a PhysicalAttribute.
	 */
	private static boolean isSupportedDetailClass(final Class<?> clazz) {
		for (Class<?> supported : DETAIL_CLASSES) {
			if (supported.isAssignableFrom(clazz)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds a detail from its child elements and reads the detail value as detailClazz. Unlike
	 * the one-argument overload, it does no class check of its own.
	 */
	public static SizingResultDetail fromXml(final Element element,
			final Class<?> detailClazz) {
		Logger logger = LoggerFactory.getLogger(SizingResultDetail.class);
		long version = 2;
		CoreUtils.verifyLongAttribute(version, element, "version",
				SizingResultDetail.class);

		SizingResultDetail fd = new SizingResultDetail();

		Element e;
		if ((e = CoreUtils.findChild(element, "type")) != null) {
			String typeName = CoreUtils.readXml(String.class, e, logger);
			// valueOf throws IllegalArgumentException for a name that is not a
			// SizingResultDetailType constant.
			fd.type = SizingResultDetailType.valueOf(typeName);
		}

		if ((e = CoreUtils.findChild(element, "label")) != null) {
			fd.label = LanguageResource.fromXml(e, String.class);
		}

		if ((e = CoreUtils.findChild(element, "detail")) != null) {
			fd.detail = CoreUtils.readXml(detailClazz, e, logger);
		}

		if ((e = CoreUtils.findChild(element, "detailFormat")) != null) {
			fd.detailFormat = CoreUtils.readXml(String.class, e, logger);
		}

		if ((e = CoreUtils.findChild(element, "category")) != null) {
			fd.category = CoreUtils.readXml(String.class, e, logger);
		}

		if ((e = CoreUtils.findChild(element, "visible")) != null) {
			fd.visible = CoreUtils.readXml(Boolean.class, e, logger);
		}

		return fd;
	}

	public final void setDetailFormat(final String detailFormat) {
		this.detailFormat = detailFormat;
	}

	public final String getCategory() { return this.category;}
	public final void setCategory(final String category) { this.category = category;}

	public final boolean isVisible() { return this.visible; }
	public final void setVisible(final boolean visible) { this.visible = visible; }

	@Override
	public int hashCode() {
		// Uses the fields that validate compares, but a Double detail adds 0, because validate
		// treats Doubles within tolerance as equal and their exact hashes could differ. For
		// example, 100.0 and 100.0000005 are equal details and so must share a hash. 1231 and 1237
		// are the Boolean.hashCode values.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((category == null) ? 0 : category.hashCode());
		result = prime * result + ((detail == null || detail instanceof Double) ? 0 : detail.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + (visible ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return validate(obj, null, false);
	}

	@Override
	public final boolean validate(Object obj, Logger logger, boolean debug) {
		if (debug && logger == null)
			logger = LoggerFactory.getLogger(getClass());

		// Identity matches at once; otherwise the classes must match exactly, so a subclass
		// instance never equals a plain SizingResultDetail.
		if (this == obj)
			return true;

		if (obj == null){
			if (debug)
				logger.debug("[" + getClass()
						+ "] compared instance is null");
			return false;
		}

		if (!getClass().equals(obj.getClass())) {
			if (debug)
				logger.debug("[" + getClass()
						+ "] compared instance is of wrong class ["
						+ obj.getClass() + "]");
			return false;
		}

		SizingResultDetail other = (SizingResultDetail) obj;

		if (type == null) {
			if (other.type != null) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [type] is null but compared field is not null ["
							+ other.type + "]");
				return false;
			}
			// both fields are null and therefore are equal
		} else {
			if (other.type == null) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [type] is not null ["
							+ type + "] but compared field is null");
				return false;
			} else if (!type.equals(other.type)) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [type] values are not equal. this=["
							+ type + "], other=[" + other.type + "]");
				return false;
			}
		}
		if (detail == null) {
			if (other.detail != null) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [detail] is null but compared field is not null ["
							+ other.detail + "]");
				return false;
			}
			// both fields are null and therefore are equal
		} else {
			if (other.detail == null) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [detail] is not null ["
							+ detail + "] but compared field is null");
				return false;
			} else if (detail instanceof Checker) {
				if (!((Checker) detail).validate(other.detail, logger, debug)) {
					if (debug)
						logger.debug("[" + getClass()
								+ "] field [detail] values are not equal. this=["
								+ detail + "], other=[" + other.detail + "]");
					return false;
				}
			} else if (detail instanceof Double){
				// Doubles count as equal within a relative tolerance of 1e-8 of this value. For
				// example, 100.0 and 100.0000005 differ by 5e-7, which is under the limit of 1e-6,
				// so they are equal. For 0.0 the limit is 0, and only an exact match passes.
				// A compared detail that is not a Double is never equal.
				if (!(other.detail instanceof Double) || Math.abs(((Double)detail).doubleValue() - ((Double)other.detail).doubleValue()) > Math.abs(((Double)detail).doubleValue() / 1e8)){
					if (debug)
						logger.debug("[" + getClass()
								+ "] field [detail] values are not equal. this=["
								+ detail + "], other=[" + other.detail + "]");
					return false;
				}
			} else if (!detail.equals(other.detail)) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [detail] values are not equal. this=["
							+ detail + "], other=[" + other.detail + "]");
				return false;
			}
		}
		if (category == null) {
			if (other.category != null) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [category] is null but compared field is not null ["
							+ other.category + "]");
				return false;
			}
			// both fields are null and therefore are equal
		} else {
			if (other.category == null) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [category] is not null ["
							+ category + "] but compared field is null");
				return false;
			} else if (!category.equals(other.category)) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [category] values are not equal. this=["
							+ category + "], other=[" + other.category + "]");
				return false;
			}
		}
		if (this.visible != other.visible) {
			if (debug)
				logger.debug("[" + getClass()
						+ "] primitive types [visible] are not equal. this=["
						+ visible + "], other=[" + other.visible + "]");
			return false;
		}
		
		return true;
	}

	@Override
	public final String describe(int indent) {
		StringBuilder builder = new StringBuilder();
		String tabs = "";
		for (int i = 0; i < indent; i++) {
			tabs += "\t";
		}
		builder.append(tabs);
		builder.append(this.getClass().getSimpleName());
		builder.append(" [@");
		builder.append(Integer.toHexString(hashCode()));
		builder.append("]");

		String tabPlus1 = tabs + "\t";
		// indent is raised once, so the indent + 1 below passes the original indent plus 2 to
		// nested describe calls.
		indent++;

		builder.append("\n");
		builder.append(tabPlus1);
		builder.append("type");
		if (this.type == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [");
			builder.append(this.type);
			builder.append("]");
		}

		builder.append("\n");
		builder.append(tabPlus1);
		builder.append("label");
		if (this.label == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [@");
			builder.append(Integer.toHexString(this.label.hashCode()));
			builder.append("]");
			builder.append("\n");
			builder.append(this.label.describe(indent + 1));
		}

		builder.append("\n");
		builder.append(tabPlus1);
		builder.append("detail");
		if (this.detail == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [@");
			builder.append(Integer.toHexString(this.detail.hashCode()));
			builder.append("]");
			builder.append("\n");
			// Non-Checker details such as a Double or a String are printed through toString on a
			// line two tabs deeper than the header.
			if (this.detail instanceof Checker){
				builder.append(((Checker)this.detail).describe(indent + 1));
			} else {
				builder.append(tabPlus1);
				builder.append("\t");
				builder.append(this.detail);
			}
		}

		builder.append("\n");
		builder.append(tabPlus1);
		builder.append("category");
		if (this.category == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [@");
			builder.append(Integer.toHexString(this.category.hashCode()));
			builder.append("]");
			builder.append("\n");
			builder.append(tabPlus1);
			builder.append("\t");
			builder.append(this.category);
		}

		builder.append("\n");
		builder.append(tabPlus1);
		builder.append("visible");
		builder.append(" [");
		builder.append(this.visible);
		builder.append("]");

		builder.append("\n");
		builder.append(tabPlus1);
		builder.append("detailFormat");
		if (this.detailFormat == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [@");
			builder.append(Integer.toHexString(this.detailFormat.hashCode()));
			builder.append("]");
			builder.append("\n");
			builder.append(tabPlus1);
			builder.append("\t");
			builder.append(this.detailFormat);
		}

		return builder.toString();
	}
}
