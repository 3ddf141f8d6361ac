/*
 * Static helpers for chart, persistence and update code. They copy chart data, choose axis tick
 * values and a display range for a sizing result, diff two texts line by line, build a mailto URI
 * for an attachment, adjust integer bounds, find DOM children and parse doubles and enums from
 * them. They also write and read values as XML by reflection. The XML pair calls a public
 * toXml(Element, Document) instance method or a public static fromXml(Element) method when the
 * class has one, and otherwise treats strings, numbers and booleans as element text. Parse and
 * lookup failures surface as StatusException, and no state is kept between calls.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.DebuggingKeys;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.Attachment;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.status.XmlInvalidElementStatus;
import com.garnelor.kross.core.status.XmlWrongVersionStatus;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.swt.meter.RangeType;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings({"rawtypes"})
public class CoreUtils {

  // [***********************************************************************]

  public static ChartData copyChartData(ChartData orig) {
    // Field by field transfer: limits, lines and markers are handed over as the objects the
    // getters return, so the setters decide whether the copy shares them with the original.
    ChartData target = new ChartData();
    target.setChartTitle(orig.getChartTitle());
    target.setDomainLabel(orig.getDomainLabel());
    target.setDomainLimits(orig.getDomainLimits());
    target.setRangeLabel(orig.getRangeLabel());
    target.setRangeLimits(orig.getRangeLimits());
    target.setYValueType(orig.getYValueType());
    target.setLines(orig.getLines());
    target.setMarkers(orig.getMarkers());
    
    return target;
  }

  // [***********************************************************************]
  
  /**
   * Selects about ten tick values from the given points and adds the marker
   * values that lie within the range. Markers and range can both be null.
   * 
   * @param points must be sorted
   */
  public static List selectTickValues(List points, List markers, Range range, AbstractNumberFormatter formatter, ApplicationConfiguration applicationConfiguration) {
    // With the debugging flag set, every point in range becomes a tick, except that a formatter
    // still drops points whose label repeats the previous visible one.
    boolean debugShowAllResultPoints = applicationConfiguration != null && applicationConfiguration.getBooleanOrDefault(DebuggingKeys.SHOW_ALL_RESULT_POINTS, false);
    
    // apply range first
    if (points == null) points = new ArrayList();
    else if (range != null) {
      // A missing bound becomes the extreme finite double, so an open side keeps every point; a
      // null point list becomes empty without filtering. Points must be Double values for these
      // casts.
      double min = range.getMin() == null ? -Double.MAX_VALUE : (double) range.getMin();
      double max = range.getMax() == null ? Double.MAX_VALUE : (double) range.getMax();
      List pointsInRange = new ArrayList();
      for (Object point : points) {
        if ((double) point >= min && (double) point <= max) pointsInRange.add(point);
      }
      points = pointsInRange;
    }
    
    // select tick points
    List ticks = new ArrayList(12);
    String lastVisibleTickLabel = null;
    int size = points.size();
    // The step rounds a tenth of the count: 25 points give (int) 3.0 = 3 and keep indices 24, 21
    // down to 0, nine ticks in all; fewer than 15 points give step 1 and keep every point.
    int step = (int)Math.max(1, (size / 10.0) + 0.5);
    // Walking backwards while inserting at index 0 keeps the ticks ascending, and with a formatter
    // the highest point of a run of equal labels is the one kept.
    for (int i = size - 1; i >= 0; --i) {
      boolean skip = i % step != 0;
      
      // points between the steps are kept if they are marker values
      if (skip) {
        double point = (double) points.get(i);
        for (Iterator iterator = markers == null ? null : markers.iterator(); iterator != null && iterator.hasNext();) {
          double marker = (double) iterator.next();
          // A marker matches only by exact double equality, so a marker that differs from a point
          // by rounding does not keep that point.
          if (marker == point) {
            skip = false;
            break;
          }
        }
      }
      
      if (! skip || debugShowAllResultPoints) {
        if (formatter == null) ticks.add(0, points.get(i));
        else {
          String tickLabel = formatter.formatValue((Number) points.get(i));
          if (! tickLabel.equals(lastVisibleTickLabel)) {
            ticks.add(0, points.get(i));
          }
          
          lastVisibleTickLabel = tickLabel;
        }
      }
    }
    
    // add missing marker points
    for (Iterator iterator = markers == null ? null : markers.iterator(); iterator != null && iterator.hasNext();) {
      double marker = (double) iterator.next();
      // contains compares boxed values with equals, so a marker already kept above is not added
      // twice, while a marker dropped earlier for a repeated label comes back here.
      if (ticks.contains(marker)) continue;
      
      // A marker is in range unless a set minimum lies above it or a set maximum lies below it, so
      // both bounds are inclusive.
      boolean belongsToRange = range == null ? true : ((range.getMin() != null && (double) range.getMin() > marker) || (range.getMax() != null && (double) range.getMax() < marker) ? false : true);
      if (! belongsToRange) continue;
      
      // insert sorted 
      boolean isInserted = false;
      // Inserts before the first tick that is not smaller than the marker and appends a marker
      // above all ticks, so the list stays sorted.
      for (int i = 0; i < ticks.size(); ++i) {
        if (marker <= (double) ticks.get(i)) {
          ticks.add(i, marker);
          isInserted = true;
          break;
        }
      }
      if (! isInserted) ticks.add(marker);
    }
    
    return ticks;
  }
  
  // [***********************************************************************]
  
  public static Range computeRange(SizingResult result, FlowDefinition flowDefinition, RangeType rangeType) {
    double min = 0.0, max = 0.0;
    // The user case starts from zero and the largest design density, raises the minimum to the
    // flow range's minimum if one is set, then widens both ends to cover the result's range:
    // density 800, flow minimum 5 and result range 2 to 900 give 2 to 900.
    switch (rangeType) {
      case user:
        // best range = (lowestRelevantValue=0, highestDesignDensity)
        Double highestDesignValue = flowDefinition.getLargestDensity();
        if (highestDesignValue == null) return null;
        max = highestDesignValue;
        min = 0.0;
        
        // enhance range with user input
        Range flowRange = flowDefinition.getFlowRange();
        if (flowRange != null && flowRange.getMin() != null) min = (double) flowRange.getMin();
        
        // but the best range is also depending on the result range
        Range resultRange = result.getRange();
        if (resultRange != null) {
          min = Math.min((double)resultRange.getMin(), min);
          max = Math.max((double)resultRange.getMax(), max);
        }
        break;
        
      case nominal:
        // range from zero to the nominal flow
        if (result.findResultDetailByType(SizingResultDetailType.NOMINAL_FLOW) != null) {
          Double nominal = ((FlowAttribute)result.findResultDetailByType(SizingResultDetailType.NOMINAL_FLOW).getDetail()).getValue();
          if (nominal == null) return null;
          max = nominal;
          
          // empty-zero range
          min = 0.0;
          break;
        }
        // without a nominal flow the maximal range is used

      case maximal:
        // maximal range of the meter model
        if (result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE) != null) {
          Range range = (Range)result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE).getDetail();
          Double maximal = ((FlowAttribute)range.getMax()).getValue();
          if (maximal == null) return null;
          max = maximal;

          // empty-zero range
          min = 0.0;
          break;
        }
        // without a flow range no range can be computed, as for every error result
        return null;
        
      default: 
        throw new IllegalArgumentException("unknown RangeType " + rangeType);
    }
    
    return new Range(min, max);
  }
  
  // [***********************************************************************]
  
  public static String diffText(String s1, String s2) {
    StringBuilder b = new StringBuilder();

    // Lines are paired by index only, with no alignment, so one inserted line makes every later
    // pair differ; split also drops trailing empty lines.
    String[] s1lines = s1.split("\n");
    String[] s2lines = s2.split("\n");

    int linesWithDifferences = 0;
    int linesWithEquals = 0;
    
    int lastIndex = 0;
    int maxLastIndex = Math.min(s1lines.length, s2lines.length);
    
    int maxDigits = Math.max(s1lines.length, s2lines.length);
    // Line numbers are zero-based and padded to the digit count of the longer text's line count:
    // with 120 lines, index 7 prints as 007.
    int digits = Integer.toString(maxDigits).length();
    NumberFormat lineNoFormatter = NumberFormat.getInstance();
    lineNoFormatter.setMinimumIntegerDigits(digits);
    lineNoFormatter.setMaximumIntegerDigits(digits);
    
    for (; lastIndex < maxLastIndex; ++lastIndex) {
      String a = s1lines[lastIndex];
      String b2 = s2lines[lastIndex];
      
      if (a.equals(b2)) {
        linesWithEquals += 1;
      }
      else {
        // On a mismatch, a line ending in "]" is cut at its first "[@" before the two sides are
        // compared again, so lines that differ only in that suffix count as equal; reported lines
        // keep their full text.
        if (a.indexOf("[@") >= 0 && a.endsWith("]")) a = a.substring(0, a.indexOf("[@"));
        if (b2.indexOf("[@") >= 0 && b2.endsWith("]")) b2 = b2.substring(0, b2.indexOf("[@"));
        
        if (a.equals(b2)) {
          linesWithEquals += 1;
        }
        else {
          b.append(lineNoFormatter.format(lastIndex)).append(":").append(s1lines[lastIndex]).append("<|>").append(s2lines[lastIndex]).append("\n");
          linesWithDifferences += 1;
        }
      }
    }
    
    // Each extra line of the longer text counts as a difference against a [no data] placeholder.
    if (s1lines.length > s2lines.length) {
      while (lastIndex < s1lines.length) {
        b.append(lineNoFormatter.format(lastIndex)).append(":").append(s1lines[lastIndex]).append("<|>").append("[no data]").append("\n");
        lastIndex += 1;
        linesWithDifferences += 1;
      }
    }
    else if (s2lines.length > s1lines.length) {
      while (lastIndex < s2lines.length) {
        b.append(lineNoFormatter.format(lastIndex)).append(":").append("[no data]").append("<|>").append(s2lines[lastIndex]).append("\n");
        lastIndex += 1;
        linesWithDifferences += 1;
      }
    }

    // Returns null when nothing differs, otherwise a header with both counts followed by one
    // index:left<|>right line per difference.
    if (b.length() > 0) {
      return "equal lines=" + linesWithEquals + "; differing lines=" + linesWithDifferences + "\n" + b.toString();
    }
    else return null;
  }

  // [***********************************************************************]
 
  public static URI buildMailtoUri(Attachment attachment) {
    // Checked exceptions from encoding or URI parsing leave unchanged through sneakyThrow, so
    // callers get them without a throws clause.
    try {
      StringBuilder sb = new StringBuilder();
      sb.append("mailto:");
      // No recipient is set. Name and description are percent-encoded as UTF-8 (a space as %20,
      // since mailto: reads '+' literally) and must not be null for URLEncoder.
      sb.append("?subject=").append(URLEncoder.encode(attachment.getName(), "UTF-8").replace("+", "%20"));
      sb.append("&body=").append(URLEncoder.encode(attachment.getDescription(), "UTF-8").replace("+", "%20"));
      return new URI(sb.toString());
    }
    catch (Throwable t) { throw sneakyThrow(t); }
  }
  
  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    // The cast to T is erased, so the throwable is thrown as it is; the return type only lets
    // callers write throw sneakyThrow(t).
    throw (T) throwable;
  }
  
  // [***********************************************************************]
  
  public static boolean isNotPositive(int v) {
    return ! (v > 0);
  }
  
  public static int lowerBoundAdjust(int lowerBound) {
    // A non-positive bound moves five lower (0 gives -5, -3 gives -8); any positive bound yields
    // 0.
    return isNotPositive(lowerBound) ? lowerBound -= 5 : 0;
  }
  
  public static boolean isInValidRange(int value) {
    return (value > 0 && value <= 50);
  }
  
  public static int clampToRange(int value) {
    // Values from 1 to 50 drop by five but never below 1 (20 gives 15, 3 gives 1); any other value
    // becomes 50, so 0 and 80 both give 50.
    if (isInValidRange(value)) {
      value -= 5;
      if (value <= 0) return 1;
    } 
    else {
      value = 50;
    }
    return value;
  }
  
  /***
   * checks whether v is above its normal range
   */
  public static boolean isAboveFifty(int v) {
    return v > 50;
  }
  
  public static boolean isAtLeastHundred(int v) {
    return v >= 100;
  }
  
  public static int upperBoundAdjust(int upperBound) {
    // Bounds of 100 or more move five higher (120 gives 125); anything below 100 yields 100.
    return isAtLeastHundred(upperBound) ? upperBound += 5 : 100;
  }
  
  // [***********************************************************************]
  
  public static void verifyLongAttribute(long srcValue, Element rootElement, String attributeName, Class modelClass) {
    // A missing or non-numeric attribute reads as 0, so it matches only a source value of 0; any
    // mismatch raises a wrong-version status that names both values and the model class.
    long dstValue = 0;
    try { dstValue = Long.parseLong(rootElement.getAttribute(attributeName)); } catch (Exception x) { }
    if (dstValue != srcValue) throw new StatusException(new XmlWrongVersionStatus(srcValue, dstValue, modelClass));
  }
  
  public static Element requireChild(Element parent, String childName) {
    Element child = findChild(parent, childName);
    if (child == null) {
      throw new StatusException(new XmlInvalidElementStatus(childName, parent));
    }
    
    return child;
  }
  
  public static Element findChild(Element parent, String childName) {
    // Searches only direct children in document order, skips non-element nodes such as text, and
    // returns the first element whose tag name matches exactly, or null.
    Node child = parent.getFirstChild();
    while (child != null) {
      if (! (child instanceof Element)) {
        child = child.getNextSibling();
        continue;
      }
      
      if (((Element)child).getTagName().equals(childName)) return (Element)child;
      child = child.getNextSibling();
    }
    
    return null;
  }
  
  public static Element findNextSibling(Element element, String siblingName) {
    // Looks only at siblings after the given element and returns the first element with the exact
    // tag name, or null.
    Node sibling = element.getNextSibling();
    while (sibling != null) {
      if (! (sibling instanceof Element)) {
        sibling = sibling.getNextSibling();
        continue;
      }
      
      if (((Element)sibling).getTagName().equals(siblingName)) return (Element)sibling;
      sibling = sibling.getNextSibling();
    }
    
    return null;
  }
  
  public static double getDoubleValue(Element parent, String childName) {
    // The child must exist and hold non-blank text: a missing child throws, and the null that
    // readDouble returns for blank text cannot be unboxed to double.
    return readDouble(requireChild(parent, childName));
  }
  
  public static Double readDouble(Element element) {
    if (element == null) return null;
    String stringValue = element.getTextContent();
    // An absent element or blank text gives null rather than an error.
    if (stringValue == null || stringValue.trim().isEmpty()) return null;
    
    Double value = null;
    // Text that is not a number, such as "12a", is wrapped in a StatusException that carries the
    // raw string as a message parameter.
    try { value = Double.parseDouble(stringValue); }
    catch (Exception x) {
      throw new StatusException(new UnhandledExceptionStatus(x, "parseError.double")
          .addMessageParameter("stringValue", stringValue));
    }
    
    return value;
  }
  
  public static Double findDouble(Element parent, String childName) {
    return readDouble(findChild(parent, childName));
  }
  
  public static <E extends Enum<E>> E readEnum(Element parent, String childName, Class<E> enumClass, boolean required) {
    // A missing child throws when required and yields null when optional.
    Element element = required ? requireChild(parent, childName) : findChild(parent, childName);
    if (element == null) return null;
    String stringValue = element.getTextContent();
    
    E value = null;
    // The text must equal a constant's name exactly, case and any surrounding whitespace included;
    // anything else is wrapped in a StatusException with the raw string.
    try { value = Enum.valueOf(enumClass, stringValue); }
    catch (Exception x) {
      throw new StatusException(new UnhandledExceptionStatus(x, "parseError.double")
          .addMessageParameter("stringValue", stringValue));
    }
    
    return value;
  }
  
  // [***********************************************************************]
  
  public static void writeXml(Object source, Element targetParent, Document document, Logger logger) {
    // A null source writes nothing and leaves the target untouched.
    if (source == null) return;
    
    Class clazz = source.getClass();
    
    // call REAL toXml method if available
    java.lang.reflect.Method toXmlMethod = null;
    Exception methodNotFoundException = null;
    // getMethod finds only public methods, inherited ones included; when none is found the
    // exception is kept, to be logged if the type is not a basic one either.
    try { toXmlMethod = clazz.getMethod("toXml", new Class[] { Element.class, Document.class }); }
    catch (Exception x) { methodNotFoundException = x; } 
    
    if (toXmlMethod != null) {
      // A toXml method takes precedence over the basic-type branches; any failure in it, including
      // an exception it throws itself, is logged and rethrown as a RuntimeException.
      try { toXmlMethod.invoke(source, new Object[] { targetParent, document }); }
      catch (Exception x) {
        if (logger != null) logger.error("could not execute toXml method", x);
        else {
          System.err.println("could not execute toXml method");
          x.printStackTrace(System.err);
        }
        
        throw new RuntimeException("could not execute toXml method", x);
      }
    }
    
    // handle basic types
    else if (source instanceof String) {
      // Strings, numbers and booleans become the target's text content, which replaces any
      // children the target already has.
      targetParent.setTextContent((String)source);
    }
    else if (source instanceof Number) {
      targetParent.setTextContent(((Number)source).toString());
    }
    else if (source instanceof Boolean) {
      targetParent.setTextContent(((Boolean)source).toString());
    }
    
    // error
    else {
      if (methodNotFoundException != null) {
        if (logger != null) logger.warn("could not find toXml method", methodNotFoundException);
        else {
          System.out.println("could not find toXml method");
          methodNotFoundException.printStackTrace(System.err);
        }
      }
      throw new IllegalArgumentException("value of type " + clazz.getName() + " cannot be persisted to XML");
    }
  }
  
  /**
   * Loads a class that a file names, without initializing it. Only this application's classes and
   * the java.lang values are read from a file; any other class is refused as not found.
   */
  public static Class<?> loadSavedClass(String className) throws ClassNotFoundException {
    if (!className.startsWith("com.garnelor.kross.") && !className.startsWith("java.lang.")) {
      throw new ClassNotFoundException(className);
    }
    // Passing false to Class.forName loads the class without running its static initializers,
    // which run only when the class is first used.
    return Class.forName(className, false, CoreUtils.class.getClassLoader());
  }
  
  public static <T> T readXml(Class<T> clazz, Element sourceParent, Logger logger) {
    Object result = null;
    
    // call REAL fromXml method if available
    java.lang.reflect.Method fromXmlMethod = null;
    Exception methodNotFoundException = null;
    // fromXml must be public and static because it is invoked with a null receiver; an instance
    // method ends in the RuntimeException below.
    try { fromXmlMethod = clazz.getMethod("fromXml", new Class[] { Element.class }); }
    catch (Exception x) { methodNotFoundException = x; } 
    
    if (fromXmlMethod != null) {
      try { result = fromXmlMethod.invoke(null, new Object[] { sourceParent }); }
      catch (Exception x) {
        if (logger != null) logger.error("could not execute fromXml method", x);
        else {
          System.err.println("could not execute fromXml method");
          x.printStackTrace(System.err);
        }
        
        // A StatusException thrown inside fromXml is unwrapped and rethrown as it is, so callers
        // get the parse status instead of a generic wrapper.
        if (x instanceof InvocationTargetException) {
          InvocationTargetException ite = (InvocationTargetException)x;
          if (ite.getCause() instanceof StatusException) throw (StatusException)ite.getCause();
        }
        throw new RuntimeException("could not execute fromXml method on class '" + clazz + "'", x);
      }
    }
    
    // handle basic types
    else if (clazz.equals(String.class)) {
      result = sourceParent.getTextContent();
    }
    else if (Number.class.isAssignableFrom(clazz) || clazz.equals(Boolean.class)) {
      try {
        // Numeric wrappers and Boolean are parsed through their public static valueOf(String), as
        // Integer.valueOf("42") gives 42; a Number type without that method, or text that does not
        // parse, ends in a RuntimeException.
        java.lang.reflect.Method valueOfMethod = clazz.getMethod("valueOf", new Class[] { String.class });
        result = valueOfMethod.invoke(null, new Object[] { sourceParent.getTextContent() });
      }
      catch (Exception x) {
        if (logger != null) logger.error("could not execute valueOf method", x);
        else {
          System.err.println("could not execute valueOf method");
          x.printStackTrace(System.err);
        }
        
        throw new RuntimeException("could not execute valueOf method", x);
      }
    }
    
    // error
    else {
      if (methodNotFoundException != null) {
        if (logger != null) logger.warn("could not find fromXml method", methodNotFoundException);
        else {
          System.out.println("could not find fromXml method");
          methodNotFoundException.printStackTrace(System.err);
        }
      }
      throw new IllegalArgumentException("value of type " + clazz.getName() + " cannot be parsed from XML");
    }
    
    // The unchecked cast relies on fromXml or valueOf returning an instance of clazz.
    return (T) result;
  }
  
  // [***********************************************************************]

  public static void showUpdateError(Exception exception) {
    // A null parent centres the modal dialog on the screen, and the call blocks until the user
    // closes it.
    JOptionPane.showMessageDialog(null, 
        "The update failed with the following error:" + "\n\n" +
            exception.getMessage() + "\n\n" +
            "Please restart the application manually." , "Update error", JOptionPane.ERROR_MESSAGE);
  }
  
}
