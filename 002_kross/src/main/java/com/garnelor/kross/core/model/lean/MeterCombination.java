/*
 * Holds one chosen value id per feature of a meter and turns that choice into display text by
 * filling bracketed placeholders in the meter's code or label format. A combination is tied to a
 * meter only by id. formatMeter and formatMeterByKey pick the format, and formatMeterUsing
 * substitutes the meter's own name first and then each feature's selected value through
 * applyFeatureSegment. Equality, hashing and describe work from the meter id and the feature map
 * together, and validate doubles as equals with optional diff logging. toXml and fromXml write and
 * read the same version-1 element layout, keeping only features that have a value.
 */
package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MeterCombination implements Checker, Serializable {
	
	/**
	 * Instance logger used by applyFeatureSegment for the unknown-spec error and the
	 * unterminated-name debug message; validate takes its own logger parameter instead.
	 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private String meterId;
	private Map<String,Long> featureValues; // key is feature.name, value is value.id
	
	// constructors:
	public MeterCombination(Meter meter) {
		// Only the meter's id is kept, not the meter itself, so formatting must be handed a meter
		// again and checks that its id matches.
		this.meterId = meter.getId();
		this.featureValues = new HashMap<String,Long>();
		
		// put null placeholders for all features with undefined values.
		Iterator<ItemCatalog> itrFeature = meter.getFeatures().iterator();
		while ( itrFeature.hasNext() ) {
			ItemCatalog feature = itrFeature.next();
			this.featureValues.put(feature.getName(), null);
		}
	}
	/**
	 * Starts with an empty map and no placeholders; fromXml uses it and then fills only the
	 * entries present in the XML.
	 */
	private MeterCombination(String meterId) {
		this.meterId = meterId;
		this.featureValues = new HashMap<String,Long>();
	}
	
	/**
	 * Performs a deep copy of a MeterCombination.
	 * @param src - the combination to copy.
	 */
	public MeterCombination(MeterCombination src) { 
		this.meterId = src.meterId;
		this.featureValues = new HashMap<String,Long>();
		for ( Entry<String,Long> entry : src.featureValues.entrySet() ) {
			// Keys are shared strings; each non-null value is unboxed and boxed again, and null
			// placeholders stay null, so the copy equals the source under validate.
			this.featureValues.put(
					entry.getKey(), 
					( entry.getValue() == null ? null : entry.getValue().longValue() )
					);
		}
	}
	
	// getters and setters:
	public final Map<String,Long> getFeatureValues() { return featureValues; }
	public final String getMeterId() { return meterId; }
	/**
	 * Returns null both for a feature holding a null placeholder and for a name that is not a key
	 * at all.
	 */
	public final Long getFeatureValue(String featureId) { return featureValues.get(featureId); }
	/**
	 * A null value removes the key rather than storing a placeholder, so the map shrinks; since
	 * validate compares map sizes, a combination cleared this way no longer equals one built from
	 * the same meter with its placeholder still present.
	 */
	public final void setFeatureValue(String featureId, Long valueId) { 
		if ( valueId == null ) {
			featureValues.remove(featureId); 
		} else {
			featureValues.put(featureId, valueId);
		}
	}

	/**
	 * Creates a meter label by substitution of the feature replacement labels into the meter code format.
	 * @param meter - This is the meter to apply.
	 */
	public final String formatMeter(Meter meter) {
		// Throws IllegalArgumentException when the meter's id differs from the stored one;
		// formatMeterUsing repeats the check, so direct callers of it get the same guard.
		if ( ! meterId.equals(meter.getId()) ) {
			throw new IllegalArgumentException("meterId "+this.meterId+" does not match the given meter with id"+meter.getId());
		}
		return formatMeterUsing(meter, meter.getCode());
	}
	/**
	 * Creates a meter name by substitution of the feature replacement labels into the meter label.
	 * @param meter - This is the meter to apply.
	 */
	public final String formatMeterByKey(Meter meter) {
		if ( ! meterId.equals(meter.getId()) ) {
			throw new IllegalArgumentException("meterId "+this.meterId+" does not match the given meter with id"+meter.getId());
		}
		return formatMeterUsing(meter, meter.getLabel());
	}
	public final String formatMeterUsing(Meter meter, String labelFormat) { 
		final String metin = labelFormat;
		if ( ! meterId.equals(meter.getId()) ) {
			throw new IllegalArgumentException("meterId "+this.meterId+" does not match the given meter with id"+meter.getId());
		}
		
		// The meter itself is substituted first under the pseudo-feature name meter: its default
		// name resource is the replacement, and its id is what match and ignore lists compare
		// against.
		String meterCode = applyFeatureSegment(metin, "meter", (String) meter.getNameResource().getResource("default",true), meter.getId()); 
		
		// Features are handled in the meter's own iteration order, and each call rescans the whole
		// string, so text inserted for one feature is searched again for later features'
		// placeholders.
		Iterator<ItemCatalog> itrFeature = meter.getFeatures().iterator();
		while ( itrFeature.hasNext() ) {
			ItemCatalog fea = itrFeature.next();
			
			// A feature with no entry and one with a null placeholder both give null here and end
			// up as empty strings below.
			Long valueId = this.featureValues.get(fea.getName());
			String featureCode = null;
			String valueName = null;
			
			if ( valueId != null ) {
				CatalogItem val = null;
				Iterator<CatalogItem> itrValue = fea.getItems().iterator();
				while ( itrValue.hasNext() ) {
					CatalogItem value = itrValue.next();
					// Item ids are compared as primitive longs, so boxing of the stored value does
					// not matter; the first matching item wins.
					if ( value.getId() == valueId.longValue() ) {
						val = value;
						break;
					}
				}
				if ( val != null ) {
					// The replacement text comes from the unit's default resource, while the
					// item's name is kept for the match and ignore tests.
					featureCode = (String) val.getUnit().getResource("default",true);
					valueName = val.name;
				} else {
					// A stored value id that is not among the feature's items fails the whole
					// format rather than leaving the placeholder in place.
					throw new IllegalArgumentException("featureId "+fea.getName()+" has no valueId "+valueId);
				}
			}
			
			// Empty strings make pre and post add nothing and make any match list suppress the
			// segment; the placeholder is still removed from the output.
			if ( featureCode == null ) { featureCode = ""; }
			if ( valueName == null ) { valueName = ""; }
			
			meterCode = applyFeatureSegment(meterCode, fea.getName(), featureCode, valueName);
		}
		
		return meterCode;
	}
	private String applyFeatureSegment(String meterCode, String featId, String featValResId, String featValName) {
		/*
		 * how assignments work as substitution in meter code, assuming
		 * featId = "featureName", featValResId = "value1", featValName = "xyz":
		 *   "[featureName]" gives "value1"
		 *   "[featureName;pre=x]" gives "xvalue1" (only if the replacement is not empty)
		 *   "[featureName;post=x]" gives "value1x" (only if the replacement is not empty)
		 *   "[featureName;match=a,b]" gives "" unless featValName is one of the listed names
		 *   "[featureName;ignore=a,b]" gives "" if featValName is one of the listed names
		 *   combine with ; for multiples, e.g. "[featureName;pre=x;match=xyz;post=y]"
		 * any other element throws an IllegalArgumentException.
		 * 
		 * a loop goes through the format and checks anywhere the given feature is used.
		 * if it finds a "[featId" followed by ']' or ';', it finds the closing ']' and
		 * goes through all the ;-separated elements one by one.
		 */
		
		Character beg = '[';
		Character end = ']';
		Character semi = ';';
		Character equals = '=';
		
		// The pattern has no closing character, so a hit may belong to a longer name sharing the
		// prefix; the next character decides.
		String pat = beg + featId;
		int patlen = pat.length();
		
		int searchPtr = meterCode.indexOf(pat);
		// The bound keeps charAt in range: a '[name' at the very end of the string has no
		// terminator to inspect and ends the loop.
		while ( searchPtr >= 0 && searchPtr+patlen < meterCode.length() ) {
			Character patTerm = meterCode.charAt(searchPtr+patlen);
			if ( patTerm.equals(end) || patTerm.equals(semi) ) {
				// we have a valid featureId, replace this occurrence of it.
				int endPtr = meterCode.indexOf(end.charValue(), searchPtr+1);
				String segSpecs = meterCode.substring(searchPtr+patlen,endPtr);
				
				// go through the segment specs and organize it.
				String replacement = featValResId;
				boolean suppress = false;
				// For '[color;pre=(;post=)]' with replacement 'red', segSpecs starts as
				// ';pre=(;post=)': the leading ';' is dropped, 'pre=(' is cut off giving '(red',
				// then 'post=)' is what remains and gives '(red)'.
				while ( ! segSpecs.isEmpty() ) {
					
					// skip leading separators.
					while ( semi.equals(segSpecs.charAt(0)) ) {
						// A lone ';' stops the skipping so charAt(0) is never called on an empty
						// string; that ';' then becomes the spec and, matching no keyword, raises
						// the unknown-spec exception, as with '[color;]'.
						if ( segSpecs.length() == 1 ) { break; }
						segSpecs = segSpecs.substring(1);
					}
					
					// get the spec.
					String spec = segSpecs;
					// After the skipping the first character is not ';', so any ';' found is at a
					// position above zero.
					if ( segSpecs.indexOf(semi.charValue()) > 0 ) { 
						spec = spec.substring(0, spec.indexOf(semi.charValue()));
						segSpecs = segSpecs.substring(spec.length()+1);
					} else {
						segSpecs = "";
					}
					
					// handle the spec.
					if ( spec.startsWith("pre"+equals) ) { 
						// 3+1 here and the similar sums below are the keyword length plus the '='
						// sign.
						String val = spec.substring(3+1);
						// pre and post act on the replacement built so far, so their order in the
						// spec list sets how the added text nests; both are dropped when the value
						// text is empty.
						if ( ! replacement.isEmpty() ) { replacement = val+replacement; }
					} else if ( spec.startsWith("post"+equals) ) {
						String val = spec.substring(4+1);
						if ( ! replacement.isEmpty() ) { replacement = replacement+val; }
					} else if ( spec.startsWith("ignore"+equals) ) {
						// Once suppressed, later ignore and match specs are not checked; several
						// match specs must all list the name for the text to be kept.
						if ( ! suppress ) {
							String ign = spec.substring(6+1);
							String[] ignores = ign.split(",");
							for ( String ignore : ignores ) {
								if ( ignore.equals(featValName) ) { suppress = true; break; }
							}
						}
					} else if ( spec.startsWith("match"+equals) ) {
						if ( ! suppress ) {
							String match = spec.substring(5+1);
							String[] matches = match.split(",");
							boolean found = false;
							for ( String compare : matches ) {
								if ( compare.equals(featValName) ) { found = true; break; }
							}
							if ( !found ) { suppress = true; }
						}
					} else { 
						String err = "unknown format field specification '"+spec+"' in format '"+meterCode+"'"; 
						logger.error(err);
						// The exception leaves the whole formatting call, so text already
						// substituted for earlier features is discarded with it.
						throw new IllegalArgumentException(err);
					}
				}
				
				// Suppression is applied last, so it also discards any pre and post text added
				// before it.
				if ( suppress ) { replacement = ""; }
				
				// change the actual code.
				meterCode = meterCode.substring(0, searchPtr)+replacement+meterCode.substring(endPtr+1);
				// search again from the start of the changed code.
				searchPtr = meterCode.indexOf(pat);
			} else {
				// not a valid featureId, skip it.
				logger.debug("in format '"+meterCode+"' featureID '"+featId+"' at position "+searchPtr+" is not properly terminated, assuming this is another featureId");
				// Searching on from past the prefix skips this longer name, e.g. '[colorName]'
				// while looking for '[color'.
				searchPtr = meterCode.indexOf(pat, searchPtr+patlen);
			}
		}
		
		return meterCode;
	}
	
	@Override
	public int hashCode() {
		// Sums per-entry hashes so the result does not depend on map iteration order, then folds
		// in the meter id: for map sum M and id hash H the result is 31*(31+M)+H. Combinations
		// equal under validate have the same keys, values and id, so they hash alike.
		int result = 1;
		int mapHash = 0;
		Set<String> keys = featureValues.keySet();
		for ( String key : keys ) {
			int entryHash = key.hashCode();
			Long value = featureValues.get(key);
			// A null value still shifts the entry hash by 31, matching validate, which treats null and
			// null as equal.
			if ( value != null ) { entryHash = (31*entryHash) + value.hashCode(); } else { entryHash = 31*entryHash; }
			mapHash += entryHash;
		}
		result = (31*result) + mapHash;
		if ( meterId != null ) { result = (31*result) + meterId.hashCode(); } else { result = 31*result; }
		return result;
	}
	@Override
	public boolean equals(Object other) {
		// equals is validate without logging; it requires the exact same class, so a subclass
		// instance is never equal.
		return validate(other, null, false);
	}
	@Override
	public final boolean validate(Object other, Logger logger, boolean reportDiffs) { 
		// The parameter shadows the instance logger; a fresh one is created only when diffs are to
		// be reported and none was given.
		if ( reportDiffs && logger == null ) { logger = LoggerFactory.getLogger(getClass()); }
		
		// reference check
		if ( this == other ) { return true; }
		
		// null check.
		if ( other == null ) {
			if ( reportDiffs ) {
				logger.debug("["+getClass()+"] compared instance is null");
			}
			return false;
		}
		
		// class check
		if ( ! this.getClass().equals(other.getClass()) ) {
			if ( reportDiffs ) {
				logger.debug("["+getClass()+"] compared instance is of wrong class ["+other.getClass()+"]");
			}
			return false;
		}
		final MeterCombination declaredOther = (MeterCombination)other;
		
		// field equals check
		if ( this.meterId == null ) {
			if ( declaredOther.meterId != null ) {
				if ( reportDiffs ) {
					logger.debug("["+getClass()+"] field [meterId] is null but compared field is not null ["+declaredOther.meterId+"]");
				}
				return false;
			}
		} else {
			if ( declaredOther.meterId == null ) {
				if ( reportDiffs ) {
					logger.debug("["+getClass()+"] field [meterId] is not null ["+this.meterId+"] but compared field is null");
				}
				return false;
			} else if ( ! this.meterId.equals(declaredOther.meterId) ) {
				if ( reportDiffs ) {
					logger.debug("["+getClass()+"] field [meterId] values are not equal. this=["+this.meterId+"], other=["+declaredOther.meterId+"]");
				}
				return false;
			}
		}
		
		{
			Map<?,?> fieldMap = this.featureValues;
			Map<?,?> otherMap = declaredOther.featureValues;
			// A size difference fails at once; with reporting on, the keys missing on each side
			// are logged first, under the field name featureHasValue.
			if ( fieldMap.size() != otherMap.size() ) {
				if ( reportDiffs ) {
					logger.debug("["+getClass()+"] field [featureHasValue] maps are not the same size. this="+this.featureValues.size()+", other="+declaredOther.featureValues.size());
					for ( String key : this.featureValues.keySet() ) {
						if ( ! declaredOther.featureValues.containsKey(key) ) {
							logger.debug("["+getClass()+"] field [featureHasValue] other does not contain key '"+key+"'");
						}
					}
					for ( String key : declaredOther.featureValues.keySet() ) {
						if ( ! this.featureValues.containsKey(key) ) {
							logger.debug("["+getClass()+"] field [featureHasValue] this does not contain key '"+key+"'");
						}
					}
				}
				return false;
			}
			// With equal sizes, finding every key of this map in the other one means the key sets
			// are equal, so only this side is walked.
			for ( Object key : fieldMap.keySet() ) {
				if ( ! otherMap.containsKey(key) ) {
					if ( reportDiffs ) {
						logger.debug("["+getClass()+"] field [featureHasValue] map-key ["+key+"] is not found in other map");
					}
					return false;
				}
				Object fieldValue = fieldMap.get(key);
				Object otherValue = otherMap.get(key);
				if ( fieldValue == null ) {
					if ( otherValue == null ) {
						// ok fine.
					} else {
						if ( reportDiffs ) {
							logger.debug("["+getClass()+"] field [featureHasValue] map-key ["+key+"] value is null but other value is not null ["+otherValue+"]");
						}
						return false;
					}
				} else {
					if ( otherValue == null ) {
						if ( reportDiffs ) {
							logger.debug("["+getClass()+"] field [featureHasValue] map-key ["+key+"] value is not null ["+fieldValue+"] but other value is null");
						}
						return false;
					} else if ( fieldValue instanceof Checker ) {
						if ( ! ((Checker)fieldValue).validate(otherValue, logger, reportDiffs) ) {
							if ( reportDiffs ) {
								logger.debug("["+getClass()+"] field [featureHasValue] map-key ["+key+"] values are not equal. this=["+fieldValue+"], other=["+otherValue+"]");
							}
							return false;
						}
					} else if ( ! fieldValue.equals(otherValue) ) {
						if ( reportDiffs ) {
							logger.debug("["+getClass()+"] field [featureHasValue] map-key ["+key+"] values are not equal. this=["+fieldValue+"], other=["+otherValue+"]");
						}
						return false;
					}
				}
			}
		}
		
		return true;
	}
	@Override
	public final String describe(int indentLevel) {
		StringBuilder out = new StringBuilder();
		StringBuilder tab = new StringBuilder();
		for ( int i = 0; i < indentLevel; ++i ) { tab.append("\t"); }
		
		// print header.
		out.append(tab.toString()).append(this.getClass().getSimpleName()).append(" [@").append(Integer.toHexString(this.hashCode())).append("]");
		
		// indent is the same builder as tab, not a copy, so after this append both hold one more
		// tab: the header used indentLevel tabs and the fields below use one more.
		StringBuilder indent = tab;
		indent.append("\t");
		
		{
			out.append("\n").append(indent.toString());
			out.append("meterId");
			String fieldValue = this.meterId;
			if ( fieldValue == null ) {
				out.append(" [null]");
			} else {
				out.append(" [@").append(Integer.toHexString(fieldValue.hashCode())).append("]");
				out.append("\n").append(indent.toString()).append("\t");
				out.append(fieldValue);
			}
		}
		
		{
			out.append("\n").append(indent.toString());
			out.append("featureHasValue");
			Map<String,Long> fieldMap = this.featureValues;
			// The map is labelled featureHasValue here, matching the name used in validate's log
			// lines.
			out.append(" [@").append(Integer.toHexString(this.featureValues.hashCode())).append("]"); 
			out.append("\n").append(indent.toString()).append("\t"); 
			out.append("map size [").append(this.featureValues.size()).append("]");
			// Entries print in HashMap iteration order, which is not sorted.
			for ( Object key : fieldMap.keySet() ) {
				Object fieldValue = fieldMap.get(key);
				
				out.append("\n\n").append(indent.toString()).append("\t\t");
				out.append("key ");
				if ( key == null ) {
					out.append(" [null]");
				} else {
					out.append(" [@").append(Integer.toHexString(key.hashCode())).append("]");
					out.append("\n").append(indent.toString()).append("\t\t\t");
					out.append(key);
				}
				
				out.append("\n").append(indent.toString()).append("\t\t");
				out.append("value ");
				if ( fieldValue == null ) {
					out.append(" [null]");
				} else {
					out.append(" [@").append(Integer.toHexString(fieldValue.hashCode())).append("]");
					out.append("\n").append(indent.toString()).append("\t\t\t");
					out.append(fieldValue);
				}
				
			}
		}
		
		return out.toString();
	}
	/**
	 * Serializes this into an XML using the given parent and doc DOM object contexts.
	 */
	public void toXml(Element parent, Document doc) {
		// Writes version 1, which fromXml passes as the expected value to
		// CoreUtils.verifyLongAttribute.
		long version = 1;
		parent.setAttribute("version", Long.toString(version));
		{
			// A null meterId writes no meterId element at all.
			if ( this.meterId != null ) {
				Element elem = doc.createElement("meterId");
				parent.appendChild(elem);
				elem.setTextContent(this.meterId);
			} 
		}
		{
			Element elem = doc.createElement("featureValueList");
			parent.appendChild(elem);
			ListIterator<Entry<String, Long>> itr = (new ArrayList<Entry<String, Long>>(this.featureValues.entrySet())).listIterator();
			while ( itr.hasNext() ) {
				Entry<String, Long> entry = itr.next();
				// Null placeholders are skipped, so only features with a chosen value are written;
				// reading back yields a map without those placeholder keys, which under validate
				// differs from the source whenever any were present.
				if ( entry.getValue() == null ) { continue; }
				Element subElem = doc.createElement("featureValue");
				elem.appendChild(subElem);
				{ Element subSubElem = doc.createElement("feature");
					subElem.appendChild(subSubElem);
					subSubElem.setTextContent(entry.getKey());
				}
				{ Element subSubElem = doc.createElement("value");
					subElem.appendChild(subSubElem);
					subSubElem.setTextContent(entry.getValue().toString());
				}
			}
		}
	}
	/**
	 * Creates an instance out of the given xml which should be a MeterCombination element.
	 */
	public static MeterCombination fromXml(Element xml) {
		Logger logger = LoggerFactory.getLogger(MeterCombination.class);
		CoreUtils.verifyLongAttribute(1L, xml, "version", MeterCombination.class);
		String meterId;
		{ Element elem = CoreUtils.requireChild(xml, "meterId");
			meterId = CoreUtils.readXml(String.class, elem, logger);
		}
		// The private constructor starts with an empty map, so the result holds exactly the
		// feature entries read below and no placeholders for the meter's other features.
		MeterCombination result = new MeterCombination(meterId);
		{ Element elem = CoreUtils.findChild(xml, "featureValueList");
			// A missing featureValueList is read as no chosen values.
			if ( elem != null ) {
				Element subElem = CoreUtils.findChild(elem, "featureValue");
				while ( subElem != null ) {
					String featureId;
					{ Element subSubElem = CoreUtils.requireChild(subElem, "feature");
						featureId = CoreUtils.readXml(String.class, subSubElem, logger);
					}
					Long valueId;
					{ Element subSubElem = CoreUtils.requireChild(subElem, "value");
						valueId = CoreUtils.readXml(Long.class, subSubElem, logger);
					}
					
					// Entries go straight into the map, not through setFeatureValue; a repeated
					// feature name keeps the last value read.
					result.featureValues.put(featureId, valueId);
					
					// featureValue siblings are walked in document order through
					// CoreUtils.findNextSibling.
					subElem = CoreUtils.findNextSibling(subElem, "featureValue");
				}
			}
		}
		return result;
	}
	
}
