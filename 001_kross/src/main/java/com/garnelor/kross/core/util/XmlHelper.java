/*
 * Static helpers for reading and writing W3C DOM elements for model objects. They check a numeric
 * version attribute, find child or sibling elements by tag name, parse double and enum text, and
 * convert objects to or from XML by reflection. A missing mandatory child, a wrong version or
 * unparsable text raises StatusException, while lookups of optional children return null.
 * persistObject and createObject first look for public toXml(Element, Document) and
 * fromXml(Element) methods, then fall back to String, Number and Boolean handling.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.exceptions.WrappedExceptionStatus;
import com.garnelor.kross.core.exceptions.XmlInvalidElementStatus;
import com.garnelor.kross.core.exceptions.XmlWrongVersionStatus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlHelper {
	
	
	/**
	 * A missing or non-numeric attribute makes parseLong throw; the exception is swallowed, so
	 * foundVersion stays 0 and the check fails unless 0 is expected. For example, with expected 3
	 * and attribute "abc", the found version is 0 and XmlWrongVersionStatus(3, 0, modelClass) is
	 * thrown.
	 */
	public static void checkVersion(long expectedVersion, Element xmlElement, String versionAttribute, Class<?> modelClass) throws StatusException{
		
		long foundVersion = 0;
		try{
			foundVersion = Long.parseLong(xmlElement.getAttribute(versionAttribute));
		}catch(Exception exc){}
		checkVersion(expectedVersion, foundVersion, modelClass);
	}
	
	public static void checkVersion(long expectedVersion, long foundVersion, Class<?> modelClass) throws StatusException{
		
		if(foundVersion != expectedVersion) throw new StatusException(new XmlWrongVersionStatus(expectedVersion, foundVersion, modelClass));
	}
	
	public static Element getMandatoryChild(Element xmlParent, String tagName) throws StatusException{
		
		Element firstChild = getFirstChild(xmlParent, tagName);
		if(firstChild == null) throw new StatusException(new XmlInvalidElementStatus(tagName, xmlParent));
		return firstChild;
	}
	
	/**
	 * Scans only direct children, skipping text, comment and other non-element nodes. It returns
	 * the first element whose tag name equals tagName exactly, or null when none does.
	 */
	public static Element getFirstChild(Element xmlParent, String tagName){
		
		Node xmlNode = xmlParent.getFirstChild();
		while(xmlNode != null){
			if(!(xmlNode instanceof Element)){
				xmlNode = xmlNode.getNextSibling();
				continue;
			}
			if(((Element)xmlNode).getTagName().equals(tagName)) return (Element)xmlNode;
			xmlNode = xmlNode.getNextSibling();
		}
		return null;
	}

	/**
	 * Uses the same scan as getFirstChild but starts after xmlSibling, so repeated calls walk all
	 * same-named siblings in document order until null.
	 */
	public static Element getNextSibling(Element xmlSibling, String tagName){
		
		Node xmlNode = xmlSibling.getNextSibling();
		while(xmlNode != null){
			if(!(xmlNode instanceof Element)){
				xmlNode = xmlNode.getNextSibling();
				continue;
			}
			if(((Element)xmlNode).getTagName().equals(tagName)) return (Element)xmlNode;
			xmlNode = xmlNode.getNextSibling();
		}
		return null;
	}

	/**
	 * An absent child or blank text throws XmlInvalidElementStatus, and non-numeric text throws
	 * the parse-error status from parseDoubleElement.
	 */
	public static double getDoubleElement(Element xmlElement, String tagName) throws StatusException{
		
		Element xmlDouble = getMandatoryChild(xmlElement, tagName);
		Double value = parseDoubleElement(xmlDouble);
		if(value == null) throw new StatusException(new XmlInvalidElementStatus(tagName, xmlElement));
		return value;
	}
	
	/**
	 * Returns null for a null element or blank text, so callers can tell "absent" from
	 * "malformed"; malformed text throws instead.
	 */
	public static Double parseDoubleElement(Element xmlElement) throws StatusException{
		
		if(xmlElement == null) return null;
		String strVal = xmlElement.getTextContent();
		if(strVal == null || strVal.trim().isEmpty()) return null;
		try{
			return Double.parseDouble(strVal);
		}catch(Exception exc){
			throw new StatusException(new WrappedExceptionStatus(exc, "parseError.double").addParameter("stringValue", strVal));
		}
	}

	/**
	 * Yields null both when the child is missing and when its text is blank.
	 */
	public static Double getOptionalDoubleElement(Element xmlElement, String tagName) throws StatusException{
		
		Element xmlDouble = getFirstChild(xmlElement, tagName);
		return parseDoubleElement(xmlDouble);
	}

	/**
	 * isMandatory decides whether a missing child throws or returns null. The text must match a
	 * constant name exactly, because Enum.valueOf is case-sensitive and does not trim; any other
	 * text is wrapped in a StatusException.
	 */
	public static <T extends Enum<T>> T getEnumElement(Element xmlElement, String tagName, Class<T> enumType, boolean isMandatory) throws StatusException{
		
		Element xmlDouble = null;
		if(isMandatory){
			xmlDouble = getMandatoryChild(xmlElement, tagName);
		}else{
			xmlDouble = getFirstChild(xmlElement, tagName);
			if(xmlDouble == null) return null;
		}
		String strVal = xmlDouble.getTextContent();
		try{
			return Enum.valueOf(enumType, strVal);
		}catch(Exception exc){
			throw new StatusException(new WrappedExceptionStatus(exc, "parseError.double").addParameter("stringValue", strVal));
		}
	}


	/**
	 * Null data writes nothing. A public toXml method found on the runtime class takes priority
	 * over the String, Number and Boolean fallbacks, which set the text content of xmlAttribute. A
	 * failure inside toXml is logged and rethrown unchecked, and any other type throws
	 * IllegalArgumentException.
	 */
	public static void persistObject(Object data, Element xmlAttribute, Document xmlDocument, Logger logger){
		
		if(data == null) return;
		Class<? extends Object> detailClass = data.getClass();
		Method toXmlMethod = null;
		Exception noToXmlMethodExc = null;
		try{
			// getMethod finds public methods only, inherited ones included. The lookup exception
			// is kept and reported only when no fallback type matches.
			toXmlMethod = detailClass.getMethod("toXml", new Class[]{Element.class, Document.class});
		}catch(Exception exc){
			noToXmlMethodExc = exc;
		}
		if(toXmlMethod != null){
			try{
				toXmlMethod.invoke(data, new Object[]{xmlAttribute, xmlDocument});
			}catch(Exception exc){
				if(logger != null){
					logger.error("could not execute toXml method", exc);
				}else{
					System.err.println("could not execute toXml method");
					exc.printStackTrace(System.err);
				}
				throw new RuntimeException("could not execute toXml method", exc);
			}
		}else if(data instanceof String){
			xmlAttribute.setTextContent((String)data);
		}else if(data instanceof Number){
			xmlAttribute.setTextContent(((Number)data).toString());
		}else if(data instanceof Boolean){
			xmlAttribute.setTextContent(((Boolean)data).toString());
		}else{
			if(noToXmlMethodExc != null){
				if(logger != null){
					logger.warn("could not find toXml method", noToXmlMethodExc);
				}else{
					System.out.println("could not find toXml method");
					noToXmlMethodExc.printStackTrace(System.err);
				}
			}
			throw new IllegalArgumentException("value of type " + detailClass.getName() + " cannot be persisted to XML");
		}
	}
	
	/**
	 * fromXml is invoked with a null target, so it must be static. Without fromXml, String takes
	 * the text content, while Number subclasses and Boolean go through their static
	 * valueOf(String); for example, Integer.valueOf("42") gives 42.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createObject(Class<T> objectClass, Element xmlAttribute, Logger logger) throws StatusException{
		
		T object = null;
		Method fromXmlMethod = null;
		Exception noFromXmlMethodExc = null;
		try{
			fromXmlMethod = objectClass.getMethod("fromXml", new Class[]{Element.class});
		}catch(Exception exc){
			noFromXmlMethodExc = exc;
		}
		if(fromXmlMethod != null){
			try{
				object = (T)fromXmlMethod.invoke(null, new Object[]{xmlAttribute});
			}catch(Exception exc){
				if(logger != null){
					logger.error("could not execute fromXml method", exc);
				}else{
					System.err.println("could not execute fromXml method");
					exc.printStackTrace(System.err);
				}
				// A StatusException thrown by fromXml arrives wrapped in
				// InvocationTargetException. It is unwrapped and rethrown as is, so callers see
				// the model's own status instead of a RuntimeException.
				if(exc instanceof InvocationTargetException){
					InvocationTargetException invExc = (InvocationTargetException)exc;
					if(invExc.getCause() instanceof StatusException){
						throw (StatusException)invExc.getCause();
					}
				}
				throw new RuntimeException("could not execute fromXml method on class '" + objectClass + "'", exc);
			}
		}else if(objectClass.equals(String.class)){
			object = (T)xmlAttribute.getTextContent();
		}else if(Number.class.isAssignableFrom(objectClass) || objectClass.equals(Boolean.class)){
			try{
				Method valueOfMethod = objectClass.getMethod("valueOf", new Class[]{String.class});
				object = (T)valueOfMethod.invoke(null, new Object[]{xmlAttribute.getTextContent()});
			}catch(Exception exc){
				if(logger != null){
					logger.error("could not execute valueOf method", exc);
				}else{
					System.err.println("could not execute valueOf method");
					exc.printStackTrace(System.err);
				}
				throw new RuntimeException("could not execute valueOf method", exc);
			}
		}else{
			if(noFromXmlMethodExc != null){
				if(logger != null){
					logger.warn("could not find fromXml method", noFromXmlMethodExc);
				}else{
					System.out.println("could not find fromXml method");
					noFromXmlMethodExc.printStackTrace(System.err);
				}
			}
			throw new IllegalArgumentException("value of type " + objectClass.getName() + " cannot be parsed from XML");
		}
		return object;
	}
}
