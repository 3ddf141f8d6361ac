/*
 * Bundles one sizing outcome: a meter combination, short identifiers, chart series keyed by a
 * language resource, typed result details, sizing statuses, a recommendation score and a list of
 * important values whose smallest and largest recorded values are kept in a range. toXml writes
 * these into a DOM element tagged with version 2, and fromXml reads that layout back. When the XML
 * has no flow values, fromXml rebuilds them from the x values of the chart data. Lookup helpers
 * find details by type or by type, category and label, and status helpers report the worst
 * severity or join the messages. validate and describe implement Checker with a logged
 * field-by-field comparison and an indented text dump.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Almost every field may be null, and null means the value was never set: toXml writes no element
 * for it and equalsWithLogging treats null and non-null as unequal. The raw lists carry no element
 * types, so the types are fixed only by the casts in the methods below.
 */
public class SizingResult implements Checker, Serializable
{
  /**
   * Written as a nested element through its own toXml and read through MeterCombination.fromXml.
   * In equalsWithLogging it is compared with Checker.validate when it implements Checker, and with
   * equals otherwise.
   */
  private MeterCombination meterCombination;
  /**
   * Stored as the plain text content of its element; compared with String.equals.
   */
  private String meterShortIdentifier;
  private String meterShortIdentifierResultList;
  /**
   * Each element is an AnchorPair whose first part is a LanguageResource naming the series and
   * whose second part is its ChartData; toXml, equalsWithLogging and deriveOriginalFlowValues all
   * cast to these types.
   */
  private List resultData;
  /**
   * Elements are SizingResultDetail instances, looked up by findResultDetailByType and
   * findMatchingResultDetail and described through Checker.describe.
   */
  private List resultDetails;
  /**
   * Elements are SizingStatus instances; getWorstSeverity and joinStatusMessages read their
   * severity and message in list order.
   */
  private List sizingStatuses;
  /**
   * Always written to XML, even when it is 0, and left at the int default 0 when fromXml finds no
   * element for it.
   */
  private int recommendationScore;
  /**
   * Stays null until the first addImportantValue or recordValue call. After that it holds
   * non-null, distinct Doubles in insertion order, since addImportantValue drops nulls and
   * repeats.
   */
  private List importantValues;
  /**
   * Tracks the smallest and largest value passed to recordValue. It is neither written to XML nor
   * compared, so a result read by fromXml has a null range.
   */
  private Range range;
  /**
   * Caller-owned data kept only in memory: toXml, fromXml, equalsWithLogging and describe all
   * ignore it.
   */
  private Object userData;
  /**
   * X coordinates from the first line of a chart. They are set only by fromXml or
   * deriveOriginalFlowValues; no setter exists.
   */
  private List originalFlowValues;

  /**
   * @return the meterCombination
   */
  public final MeterCombination getMeterCombination()
  {
    return meterCombination;
  }

  /**
   * @param meterCombination
   *          the meterCombination to set
   */
  public final void setMeterCombination( MeterCombination meterCombination )
  {
    this.meterCombination = meterCombination;
  }

  /**
   * @return the resultData
   */
  public final List getResultData()
  {
    // Returns the stored list itself, not a copy, so a caller that changes it changes this result.
    return resultData;
  }

  /**
   * @param resultData
   *          the resultData to set
   */
  public final void setResultData( List resultData )
  {
    // Replacing the chart data does not refresh originalFlowValues; call deriveOriginalFlowValues
    // afterwards if the flow values must follow the new data.
    this.resultData = resultData;
  }

  /**
   * @return the resultDetails
   */
  public final List getResultDetails()
  {
    return resultDetails;
  }

  /**
   * Walks resultDetails in list order and returns the first detail whose type is the very same
   * object as the argument. Returns null when the list is null, empty or has no such detail.
   */
  public final SizingResultDetail findResultDetailByType( SizingResultDetailType type )
  {
    if ( null == this.resultDetails || this.resultDetails.isEmpty() )
    {
      return null;
    }

    for ( Iterator i = this.resultDetails.iterator(); i.hasNext(); )
    {
      // Every element must be a SizingResultDetail; any other type makes this cast throw
      // ClassCastException.
      final SizingResultDetail detail = (SizingResultDetail)i.next();

      // Compared by reference, so only the same type instance matches; a null type matches a
      // detail whose type is also null.
      if ( type == detail.getType() )
      {
        return detail;
      }
    }

    return null;
  }

  /**
   * Returns the first stored detail that has the same type as the given detail, an equal category
   * and an equal label, or null if none does. The argument must not be null, because its getType
   * is called for each stored element.
   */
  public final SizingResultDetail findMatchingResultDetail( SizingResultDetail other )
  {
    if ( null == this.resultDetails || this.resultDetails.isEmpty() )
    {
      return null;
    }

    for ( Iterator i = this.resultDetails.iterator(); i.hasNext(); )
    {
      final SizingResultDetail otherDetail = (SizingResultDetail)i.next();

      // Types are compared by reference before any string comparison, so details of another type
      // are skipped cheaply.
      if ( otherDetail.getType() != other.getType() )
      {
        continue;
      }

      String category = otherDetail.getCategory();
      // Because && binds tighter than ||, each half reads as "both equal by equals, or both the
      // same reference". Example: categories "A" and "A" match, null and null match, but "A" and
      // null do not; labels are checked the same way, and both must match.
      if ( ( category != null && category.equals( other.getCategory() ) || category == other.getCategory() )
        && ( otherDetail.getLabel() != null && otherDetail.getLabel().equals( other.getLabel() )
          || otherDetail.getLabel() == other.getLabel() ) )
      {
        return otherDetail;
      }
    }

    return null;
  }

  /**
   * @param resultDetails
   *          the resultDetails to set
   */
  public final void setResultDetails( List resultDetails )
  {
    this.resultDetails = resultDetails;
  }

  /**
   * @return the sizingStati
   */
  public final List getSizingStatuses()
  {
    return sizingStatuses;
  }

  /**
   * @param sizingStati
   *          the sizingStati to set
   */
  public final void setSizingStatuses( List sizingStati )
  {
    this.sizingStatuses = sizingStati;
  }

  /**
   * @return the recommendationScore
   */
  public final int getRecommendationScore()
  {
    return this.recommendationScore;
  }

  /**
   * @param orderOfRecommendation
   *          the orderOfRecommendation to set
   */
  public final void setRecommendationScore( int orderOfRecommendation )
  {
    this.recommendationScore = orderOfRecommendation;
  }

  /**
   * @return the meterShortIdentifier
   */
  public final String getMeterShortIdentifier()
  {
    return this.meterShortIdentifier;
  }

  /**
   * @param atgMeterIdentifier
   *          the atgMeterIdentifier to set
   */
  public final void setMeterShortIdentifier( String atgMeterIdentifier )
  {
    this.meterShortIdentifier = atgMeterIdentifier;
  }

  /**
   * @return the important values, null if not recorded any values
   */
  public final List getImportantValues()
  {
    return importantValues;
  }

  /**
   * Adds the value to importantValues and widens the range to include it. The value must not be
   * null once the range exists, because doubleValue is called on it. Example: recording 5.0, 3.0
   * and 8.0 gives the range 3.0 to 8.0 and the list [5.0, 3.0, 8.0]; recording 3.0 again changes
   * neither.
   */
  public final void recordValue( Double value )
  {
    addImportantValue( value );

    // The first recorded value seeds both ends of the range.
    if ( null == range )
    {
      range = new Range( value, value );
    }
    else
    {
      // The bounds are read back as Doubles, so the range must hold Double values. A single
      // else-if is enough: since min never exceeds max, a value below min cannot also be above
      // max.
      if ( value.doubleValue() < ( (Double)range.getMin() ).doubleValue() )
      {
        range.setMin( value );
      }
      else if ( value.doubleValue() > ( (Double)range.getMax() ).doubleValue() )
      {
        range.setMax( value );
      }
    }
  }

  public final Range getRange()
  {
    return range;
  }

  /**
   * Creates the list on the first call. Null values and values already present are ignored.
   */
  public final void addImportantValue( Double importantValue )
  {
    if ( null == this.importantValues )
    {
      // The list is created even when the argument is null, so a first call with null leaves an
      // empty list instead of null. toXml does not write an empty list, so after a round trip
      // through XML it reads back as null.
      this.importantValues = new ArrayList();
    }
    // contains uses Double.equals, so NaN counts as equal to NaN while 0.0 and -0.0 count as
    // different values.
    if ( importantValue != null && !importantValues.contains( importantValue ) )
    {
      importantValues.add( importantValue );
    }
  }

  /**
   * Appends one child element per set field under the given node, in a fixed order that fromXml
   * reads section by section. The range, userData and an empty importantValues list are not
   * written.
   */
  public void toXml( Element node, Document document )
  {
    // The version attribute must agree with the value that fromXml checks through
    // verifyLongAttribute.
    final long currentVersion = 2;
    node.setAttribute( "version", Long.toString( currentVersion ) );

    // Each optional section is written only when its field is non-null. A missing element
    // therefore reads back as null, which keeps equalsWithLogging's null checks consistent after a
    // round trip.
    if ( meterCombination != null )
    {
      final Element meterCombinationElement = document.createElement( "meterCombination" );
      node.appendChild( meterCombinationElement );

      meterCombination.toXml( meterCombinationElement, document );
    }
    if ( meterShortIdentifier != null )
    {
      final Element atgMeterIdentifierElement = document.createElement( "meterShortIdentifier" );
      node.appendChild( atgMeterIdentifierElement );
      atgMeterIdentifierElement.setTextContent( meterShortIdentifier );
    }
    if ( meterShortIdentifierResultList != null )
    {
      final Element atgMeterIdentifierElement = document.createElement( "meterShortIdentifierResultList" );
      node.appendChild( atgMeterIdentifierElement );
      atgMeterIdentifierElement.setTextContent( meterShortIdentifierResultList );
    }

    if ( originalFlowValues != null )
    {
      final Element originalFlowValuesElement = document.createElement( "originalFlowValues" );
      node.appendChild( originalFlowValuesElement );

      // Each flow value gets its own flowValue element under originalFlowValues. fromXml reads
      // them back in sibling order, so the list order is kept.
      for ( Iterator flowValues = originalFlowValues.iterator(); flowValues.hasNext(); )
      {
        Double flowValue = (Double)flowValues.next();

        final Element flowValueElement = document.createElement( "flowValue" );
        originalFlowValuesElement.appendChild( flowValueElement );

        CoreUtils.writeXml( flowValue, flowValueElement, document, null );
      }
    }

    if ( resultData != null )
    {
      Element resultDataeElement = document.createElement( "resultDataList" );
      node.appendChild( resultDataeElement );

      for ( Iterator entries = this.resultData.iterator(); entries.hasNext(); )
      {
        // Every entry must be an AnchorPair of a LanguageResource and a ChartData, because both
        // parts are cast before they are written under name and data.
        AnchorPair entry = (AnchorPair)entries.next();

        final Element resultDataElement = document.createElement( "resultData" );
        resultDataeElement.appendChild( resultDataElement );

        final Element nameElement = document.createElement( "name" );
        resultDataElement.appendChild( nameElement );

        ( (LanguageResource)entry.first ).toXml( nameElement, document );

        final Element chartDataElement = document.createElement( "data" );
        resultDataElement.appendChild( chartDataElement );

        ( (ChartData)entry.second ).toXml( chartDataElement, document );
      }
    }
    if ( resultDetails != null )
    {
      Element resultDetailElement = document.createElement( "resultDetailList" );
      node.appendChild( resultDetailElement );
      for ( Iterator detailIterator = resultDetails.iterator(); detailIterator.hasNext(); )
      {
        // Each detail writes itself into its own resultDetail element, which
        // SizingResultDetail.fromXml reads back.
        final SizingResultDetail resultDetail = (SizingResultDetail)detailIterator.next();

        final Element detailElement = document.createElement( "resultDetail" );
        resultDetailElement.appendChild( detailElement );

        resultDetail.toXml( detailElement, document );
      }
    }
    if ( sizingStatuses != null )
    {
      final Element sizingStatusListElement = document.createElement( "sizingStatusList" );
      node.appendChild( sizingStatusListElement );

      for ( Iterator statusIterator = sizingStatuses.iterator(); statusIterator.hasNext(); )
      {
        final SizingStatus sizingStatus = (SizingStatus)statusIterator.next();

        final Element sizingStatusElement = document.createElement( "sizingStatus" );
        sizingStatusListElement.appendChild( sizingStatusElement );

        sizingStatus.toXml( sizingStatusElement, document );
      }
    }

    // Written without a null check, because the score is a primitive and always has a value.
    final Element recommendationScoreElment = document.createElement( "recommendationScore" );
    node.appendChild( recommendationScoreElment );

    recommendationScoreElment.setTextContent( Integer.toString( recommendationScore ) );

    // Skipped when the list is null or empty, so both cases read back as null.
    if ( importantValues != null && !importantValues.isEmpty() )
    {
      final Element importantValuesElement = document.createElement( "importantValues" );
      node.appendChild( importantValuesElement );

      double importantValue;
      for ( Iterator i = this.importantValues.iterator(); i.hasNext(); )
      {
        importantValue = ( (Double)i.next() ).doubleValue();

        final Element importantValueElement = document.createElement( "value" );
        importantValuesElement.appendChild( importantValueElement );

        // Double.toString gives the text that fromXml parses back with Double.valueOf after
        // trimming.
        importantValueElement.setTextContent( Double.toString( importantValue ) );
      }
    }
  }

  /**
   * Builds a new result from an element written by toXml. Every section is optional and leaves its
   * field null (or the score at 0) when absent. The version is checked first, and the flow values
   * are rebuilt from the chart data when none were read.
   */
  public static SizingResult fromXml( Element node )
  {
    // The logger is created on each call and passed to the CoreUtils.readXml calls below.
    final Logger LOGGER = LoggerFactory.getLogger( SizingResult.class );

    final long currentVersion = 2;
    // Checks the version attribute against the version 2 that toXml writes before any child is
    // read.
    CoreUtils.verifyLongAttribute( currentVersion, node, "version", SizingResult.class );

    final SizingResult result = new SizingResult();
    Element child;

    // Each section is looked up with findChild from the same parent node, so the child variable is
    // reused for each section in turn.
    child = CoreUtils.findChild( node, "meterCombination" );
    if ( child != null )
    {
      result.meterCombination = MeterCombination.fromXml( child );
    }

    child = CoreUtils.findChild( node, "meterShortIdentifier" );
    if ( child != null )
    {
      result.meterShortIdentifier = CoreUtils.readXml( String.class, child, LOGGER );
    }

    child = CoreUtils.findChild( node, "meterShortIdentifierResultList" );
    if ( child != null )
    {
      result.meterShortIdentifierResultList = CoreUtils.readXml( String.class, child, LOGGER );
    }

    child = CoreUtils.findChild( node, "originalFlowValues" );
    if ( child != null )
    {
      result.originalFlowValues = new ArrayList();
      
      // The first flowValue child starts the walk; findNextSibling then moves to the next sibling
      // of the same name until none is left.
      child = CoreUtils.findChild( child, "flowValue");
      
      while(child != null)
      {
        Double flowValue= CoreUtils.readDouble(child);
        
        // A flow value that readDouble returns as null is skipped, so the list may be shorter than
        // the number of elements.
        if(flowValue != null)
        {
          result.originalFlowValues.add(flowValue);
        }
        
        child = CoreUtils.findNextSibling(child, "flowValue" );
      }      
    }
    
    child = CoreUtils.findChild( node, "resultDataList" );
    if ( null != child )
    {
      result.resultData = new ArrayList();
      // Each resultData element becomes one AnchorPair, read through requireChild from its name
      // part with LanguageResource.fromXml using String.class and from its data part with
      // ChartData.fromXml, matching what toXml writes.
      Element entryChild = CoreUtils.findChild( child, "resultData" );
      LanguageResource entryName;
      ChartData data;

      while ( entryChild != null )
      {
        entryName = LanguageResource.fromXml( CoreUtils.requireChild( entryChild, "name" ), String.class );
        data = ChartData.fromXml( CoreUtils.requireChild( entryChild, "data" ) );

        result.resultData.add( new AnchorPair( entryName, data ) );

        entryChild = CoreUtils.findNextSibling( entryChild, "resultData" );
      }
    }

    child = CoreUtils.findChild( node, "resultDetailList" );
    if ( child != null )
    {
      // Details are read in document order, so their order matches the list that was written.
      result.resultDetails = new ArrayList();

      Element resultDetailChild = CoreUtils.findChild( child, "resultDetail" );
      while ( resultDetailChild != null )
      {
        final SizingResultDetail tmpResultDetail = SizingResultDetail.fromXml( resultDetailChild );
        result.resultDetails.add( tmpResultDetail );

        resultDetailChild = CoreUtils.findNextSibling( resultDetailChild, "resultDetail" );
      }
    }

    child = CoreUtils.findChild( node, "sizingStatusList" );
    if ( child != null )
    {
      result.sizingStatuses = new ArrayList();

      Element sizingStatusChild = CoreUtils.findChild( child, "sizingStatus" );
      while ( sizingStatusChild != null )
      {
        // Statuses are read through CoreUtils.readXml rather than a SizingStatus.fromXml call, and
        // the returned value is added as is.
        final SizingStatus sizingStatus = CoreUtils.readXml( SizingStatus.class, sizingStatusChild,
          LOGGER );
        result.sizingStatuses.add( sizingStatus );

        sizingStatusChild = CoreUtils.findNextSibling( sizingStatusChild, "sizingStatus" );
      }
    }

    child = CoreUtils.findChild( node, "recommendationScore" );
    if ( child != null )
    {
      // A missing element leaves the score at 0, the same value a new instance has.
      result.recommendationScore = CoreUtils.readXml( Integer.class, child, LOGGER ).intValue();
    }

    child = CoreUtils.findChild( node, "importantValues" );
    if ( child != null )
    {
      // getElementsByTagName searches all descendants in document order, not only direct children.
      // The values are added without the duplicate check of addImportantValue, and text that does
      // not parse as a number makes Double.valueOf throw NumberFormatException.
      final NodeList items = child.getElementsByTagName( "value" );
      final int numItems = items.getLength();
      Element current;

      result.importantValues = new ArrayList();

      for ( int index = 0; index < numItems; index++ )
      {
        current = (Element)items.item( index );

        result.importantValues.add( Double.valueOf( current.getTextContent().trim() ) );
      }
    }

    // Runs after resultData has been read, because the flow values are taken from that chart data.
    // Example: with no originalFlowValues element and a first chart line with points at x 1.0 and
    // 2.5, the list becomes [1.0, 2.5].
    if ( null == result.originalFlowValues || result.originalFlowValues.isEmpty() )
    {
      result.deriveOriginalFlowValues();
    }

    return result;
  }

  /**
   * Returns null when there are no statuses. Otherwise it returns the severity with the highest
   * level, starting from info, so a list that holds only info statuses returns info.
   */
  public final MessageSeverity getWorstSeverity()
  {
    if ( null == this.sizingStatuses || this.sizingStatuses.isEmpty() )
    {
      return null;
    }

    // info is the starting value, so a status whose level is at or below info's level never
    // replaces it.
    MessageSeverity worstSeverity = MessageSeverity.info;

    for ( Iterator i = this.sizingStatuses.iterator(); i.hasNext(); )
    {
      final SizingStatus status = (SizingStatus)i.next();

      // Only a strictly higher level replaces the current worst; among statuses of equal level,
      // the earliest one is kept.
      if ( worstSeverity.getLevel() >= status.getSeverity().getLevel() )
      {
        continue;
      }

      worstSeverity = status.getSeverity();
      // Once error has been seen, the loop stops without looking at the remaining statuses.
      if ( worstSeverity == MessageSeverity.error )
      {
        // this is the worst severity, no need to check further
        return worstSeverity;
      }
    }

    return worstSeverity;
  }

  /**
   * Joins all non-blank status messages into a string using the given {@code delimiter}
   * @param delimiter delimiter
   * @return the joined string, null if no status messages were found
   */
  public final String joinStatusMessages( String delimiter )
  {
    // A null or empty status list gives null straight away, the same result as a list whose
    // messages are all blank.
    if ( null == this.sizingStatuses || this.sizingStatuses.isEmpty() )
    {
      return null;
    }

    final StringBuilder builder = new StringBuilder();
    String message;

    for ( Iterator i = this.sizingStatuses.iterator(); i.hasNext(); )
    {
      final SizingStatus status = (SizingStatus)i.next();
      message = status.getMessage();
      // Null, empty and whitespace-only messages are skipped and add no delimiter.
      if ( message == null || message.trim().isEmpty() )
      {
        continue;
      }

      // The delimiter goes only between kept messages. Example: messages "a", "  ", null and "b"
      // with "; " give "a; b".
      if ( builder.length() > 0 )
      {
        builder.append( delimiter );
      }

      builder.append( message );
    }

    return builder.length() > 0 ? builder.toString() : null;
  }

  /**
   * @return the meterShortIdentifierResultList
   */
  public final String getMeterShortIdentifierResultList()
  {
    return this.meterShortIdentifierResultList;
  }

  /**
   * @param atgMeterIdentifierResultList
   *          the atgMeterIdentifierResultList to set
   */
  public final void setMeterShortIdentifierResultList( String atgMeterIdentifierResultList )
  {
    this.meterShortIdentifierResultList = atgMeterIdentifierResultList;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.garnelor.kross.core.util.Checker#validate(java.lang.Object,
   * org.slf4j.Logger, boolean)
   */
  @Override
  public final boolean validate( Object other, Logger logger, boolean debugEnabled )
  {
    // Delegates to equalsWithLogging with log set to true; debugEnabled alone decides whether
    // anything is logged.
    return equalsWithLogging( other, logger, debugEnabled, true );
  }

  /**
   * Compares this result with another field by field, in the order meterCombination, identifiers,
   * resultData, resultDetails, sizingStatuses, recommendationScore, importantValues. It returns
   * false at the first difference and, when debugEnabled is true, logs the field and both values
   * before returning.
   */
  public final boolean equalsWithLogging( Object other, Logger logger, boolean debugEnabled, boolean log )
  {
    // When debug output is on but no logger was given, a logger for this class is created, so the
    // debug calls below never run on a null logger. With debugEnabled false the logger is never
    // used.
    if ( debugEnabled && logger == null )
    {
      logger = LoggerFactory.getLogger( getClass() );
    }
    if ( this == other )
    {
      return true;
    }
    if ( other == null )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "compared instance is null" ).toString() );
      }

      return false;
    }
    // Requires exactly the same runtime class, so an instance of a subclass is never equal to a
    // plain SizingResult.
    if ( !getClass().equals( other.getClass() ) )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "compared instance is of wrong class [" ).append( other.getClass() ).append( "]" ).toString() );
      }

      return false;
    }

    final SizingResult valueInstance = (SizingResult)other;

    // Null and non-null are unequal in either direction; two nulls count as equal and move on to
    // the next field.
    if ( meterCombination == null )
    {
      if ( valueInstance.meterCombination != null )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [meterCombination] is null but compared field is not null [" )
            .append( valueInstance.meterCombination ).append( "]" ).toString() );
        }

        return false;
      }
    }
    else if ( valueInstance.meterCombination == null )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [meterCombination] is not null [" ).append( meterCombination ).append( "] but compared field is null" )
          .toString() );
      }

      return false;
    }
    else if ( meterCombination instanceof Checker )
    {
      // Delegating to validate lets the nested comparison log its own mismatch details before this
      // level logs the field name.
      if ( !( (Checker)meterCombination ).validate( valueInstance.meterCombination, logger, debugEnabled ) )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [meterCombination] values are not equal. this=[" ).append( meterCombination )
            .append( "], other=[" ).append( valueInstance.meterCombination ).append( "]" ).toString() );
        }

        return false;
      }
    }
    else if ( !meterCombination.equals( valueInstance.meterCombination ) )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [meterCombination] values are not equal. this=[" ).append( meterCombination )
          .append( "], other=[" ).append( valueInstance.meterCombination ).append( "]" ).toString() );
      }

      return false;
    }

    // The identifier strings are compared with String.equals, so case and whitespace matter.
    if ( meterShortIdentifier == null )
    {
      if ( valueInstance.meterShortIdentifier != null )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [meterShortIdentifier] is null but compared field is not null [" )
            .append( valueInstance.meterShortIdentifier ).append( "]" ).toString() );
        }

        return false;
      }
    }
    else if ( valueInstance.meterShortIdentifier == null )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [meterShortIdentifier] is not null [" ).append( meterShortIdentifier )
          .append( "] but compared field is null" ).toString() );
      }

      return false;
    }
    else if ( !meterShortIdentifier.equals( valueInstance.meterShortIdentifier ) )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [meterShortIdentifier] values are not equal. this=[" ).append( meterShortIdentifier )
          .append( "], other=[" ).append( valueInstance.meterShortIdentifier ).append( "]" ).toString() );
      }

      return false;
    }

    if ( meterShortIdentifierResultList == null )
    {
      if ( valueInstance.meterShortIdentifierResultList != null )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [meterShortIdentifierResultList] is null but compared field is not null [" )
            .append( valueInstance.meterShortIdentifierResultList ).append( "]" ).toString() );
        }

        return false;
      }
    }
    else if ( valueInstance.meterShortIdentifierResultList == null )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [meterShortIdentifierResultList] is not null [" )
          .append( meterShortIdentifierResultList ).append( "] but compared field is null" ).toString() );
      }

      return false;
    }
    else if ( !meterShortIdentifierResultList.equals( valueInstance.meterShortIdentifierResultList ) )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [meterShortIdentifierResultList] values are not equal. this=[" )
          .append( meterShortIdentifierResultList ).append( "], other=[" )
          .append( valueInstance.meterShortIdentifierResultList ).append( "]" ).toString() );
      }

      return false;
    }

    // The lists must be both null or both non-null with the same size. They are then compared
    // element by element at the same index, so the same elements in another order are unequal.
    if ( resultData == null )
    {
      if ( valueInstance.resultData != null )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [resultData] is null but compared field is not null [" )
            .append( valueInstance.resultData ).append( "]" ).toString() );
        }

        return false;
      }
    }
    else if ( valueInstance.resultData == null )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [resultData] is not null [" ).append( resultData ).append( "] but compared field is null" )
          .toString() );
      }

      return false;
    }
    else
    {
      if ( resultData.size() != valueInstance.resultData.size() )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [resultData] lists are not the same size. this=" ).append( resultData.size() )
            .append( ", other=" ).append( valueInstance.resultData.size() ).toString() );
        }

        return false;
      }

      // Each element pair is checked for nulls first, then compared with Checker.validate when the
      // element implements Checker, and with equals otherwise. Example: two lists of size 2 that
      // differ only at index 1 fail there, with "list index [1]" in the log.
      for ( int i = 0; i < resultData.size(); i++ )
      {
        Object value = resultData.get( i );
        Object compValue = valueInstance.resultData.get( i );

        if ( value == null )
        {
          if ( compValue != null )
          {
            if ( debugEnabled )
            {
              logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
                .append( "field [resultData] list index [" ).append( i )
                .append( "] value is null but other value is not null [" ).append( compValue ).append( "]" ).toString() );
            }

            return false;
          }
        }
        else if ( compValue == null )
        {
          if ( debugEnabled )
          {
            logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
              .append( "field [resultData] list index [" ).append( i )
              .append( "] value is not null [" ).append( value ).append( "] but other value is null" ).toString() );
          }

          return false;
        }
        else if ( value instanceof Checker )
        {
          if ( !( (Checker)value ).validate( compValue, logger, debugEnabled ) )
          {
            if ( debugEnabled )
            {
              logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
                .append( "field [resultData] list index [" ).append( i )
                .append( "] values are not equal. this=[" ).append( value ).append( "], other=[" )
                .append( compValue ).append( "]" ).toString() );
            }

            return false;
          }
        }
        else if ( !value.equals( compValue ) )
        {
          if ( debugEnabled )
          {
            logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
              .append( "field [resultData] list index [" ).append( i )
              .append( "] values are not equal. this=[" ).append( value ).append( "], other=[" )
              .append( compValue ).append( "]" ).toString() );
          }

          return false;
        }
      }
    }

    if ( resultDetails == null )
    {
      if ( valueInstance.resultDetails != null )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [resultDetails] is null but compared field is not null [" )
            .append( valueInstance.resultDetails ).append( "]" ).toString() );
        }

        return false;
      }
    }
    else if ( valueInstance.resultDetails == null )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [resultDetails] is not null [" ).append( resultDetails ).append( "] but compared field is null" )
          .toString() );
      }

      return false;
    }
    else
    {
      if ( resultDetails.size() != valueInstance.resultDetails.size() )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [resultDetails] lists are not the same size. this=" ).append( resultDetails.size() )
            .append( ", other=" ).append( valueInstance.resultDetails.size() ).toString() );
        }

        return false;
      }

      // resultDetails follow the same positional rules as resultData, with elements compared
      // through validate when they implement Checker.
      for ( int i = 0; i < resultDetails.size(); i++ )
      {
        Object value = resultDetails.get( i );
        Object compValue = valueInstance.resultDetails.get( i );

        if ( value == null )
        {
          if ( compValue != null )
          {
            if ( debugEnabled )
            {
              logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
                .append( "field [resultDetails] list index [" ).append( i )
                .append( "] value is null but other value is not null [" ).append( compValue ).append( "]" ).toString() );
            }

            return false;
          }
        }
        else if ( compValue == null )
        {
          if ( debugEnabled )
          {
            logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
              .append( "field [resultDetails] list index [" ).append( i )
              .append( "] value is not null [" ).append( value ).append( "] but other value is null" ).toString() );
          }

          return false;
        }
        else if ( value instanceof Checker )
        {
          if ( !( (Checker)value ).validate( compValue, logger, debugEnabled ) )
          {
            if ( debugEnabled )
            {
              logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
                .append( "field [resultDetails] list index [" ).append( i )
                .append( "] values are not equal. this=[" ).append( value ).append( "], other=[" )
                .append( compValue ).append( "]" ).toString() );
            }

            return false;
          }
        }
        else if ( !value.equals( compValue ) )
        {
          if ( debugEnabled )
          {
            logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
              .append( "field [resultDetails] list index [" ).append( i )
              .append( "] values are not equal. this=[" ).append( value ).append( "], other=[" )
              .append( compValue ).append( "]" ).toString() );
          }

          return false;
        }
      }
    }

    if ( sizingStatuses == null )
    {
      if ( valueInstance.sizingStatuses != null )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [sizingStati] is null but compared field is not null [" )
            .append( valueInstance.sizingStatuses ).append( "]" ).toString() );
        }

        return false;
      }
    }
    else if ( valueInstance.sizingStatuses == null )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [sizingStati] is not null [" ).append( sizingStatuses ).append( "] but compared field is null" )
          .toString() );
      }

      return false;
    }
    else
    {
      if ( sizingStatuses.size() != valueInstance.sizingStatuses.size() )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [sizingStati] lists are not the same size. this=" ).append( sizingStatuses.size() )
            .append( ", other=" ).append( valueInstance.sizingStatuses.size() ).toString() );
        }

        return false;
      }

      // sizingStatuses are compared in order as well, so two results with the same statuses in
      // another order are unequal.
      for ( int i = 0; i < sizingStatuses.size(); i++ )
      {
        Object value = sizingStatuses.get( i );
        Object compValue = valueInstance.sizingStatuses.get( i );

        if ( value == null )
        {
          if ( compValue != null )
          {
            if ( debugEnabled )
            {
              logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
                .append( "field [sizingStati] list index [" ).append( i )
                .append( "] value is null but other value is not null [" ).append( compValue ).append( "]" ).toString() );
            }

            return false;
          }
        }
        else if ( compValue == null )
        {
          if ( debugEnabled )
          {
            logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
              .append( "field [sizingStati] list index [" ).append( i )
              .append( "] value is not null [" ).append( value ).append( "] but other value is null" ).toString() );
          }

          return false;
        }
        else if ( value instanceof Checker )
        {
          if ( !( (Checker)value ).validate( compValue, logger, debugEnabled ) )
          {
            if ( debugEnabled )
            {
              logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
                .append( "field [sizingStati] list index [" ).append( i )
                .append( "] values are not equal. this=[" ).append( value ).append( "], other=[" )
                .append( compValue ).append( "]" ).toString() );
            }

            return false;
          }
        }
        else if ( !value.equals( compValue ) )
        {
          if ( debugEnabled )
          {
            logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
              .append( "field [sizingStati] list index [" ).append( i )
              .append( "] values are not equal. this=[" ).append( value ).append( "], other=[" )
              .append( compValue ).append( "]" ).toString() );
          }

          return false;
        }
      }
    }

    // The score is compared by value; since it is a primitive, no null check is needed.
    if ( recommendationScore != valueInstance.recommendationScore )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "primitive types [recommendationScore] are not equal. this=[" ).append( recommendationScore ).append( "]" )
          .append( ", other=[" ).append( valueInstance.recommendationScore ).append( "]" ).toString() );
      }

      return false;
    }

    // Important values are Doubles compared with equals, so 0.0 and -0.0 differ. A null list and
    // an empty list are also unequal.
    if ( importantValues == null )
    {
      if ( valueInstance.importantValues != null )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [importantValues] is null but compared field is not null [" )
            .append( valueInstance.importantValues ).append( "]" ).toString() );
        }

        return false;
      }
    }
    else if ( valueInstance.importantValues == null )
    {
      if ( debugEnabled )
      {
        logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
          .append( "field [importantValues] is not null [" ).append( importantValues )
          .append( "] but compared field is null" ).toString() );
      }

      return false;
    }
    else
    {
      if ( importantValues.size() != valueInstance.importantValues.size() )
      {
        if ( debugEnabled )
        {
          logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
            .append( "field [importantValues] lists are not the same size. this=" ).append( importantValues.size() )
            .append( ", other=" ).append( valueInstance.importantValues.size() ).toString() );
        }

        return false;
      }

      for ( int i = 0; i < importantValues.size(); i++ )
      {
        Object value = importantValues.get( i );
        Object compValue = valueInstance.importantValues.get( i );

        if ( value == null )
        {
          if ( compValue != null )
          {
            if ( debugEnabled )
            {
              logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
                .append( "field [importantValues] list index [" ).append( i )
                .append( "] value is null but other value is not null [" ).append( compValue ).append( "]" ).toString() );
            }

            return false;
          }
        }
        else if ( compValue == null )
        {
          if ( debugEnabled )
          {
            logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
              .append( "field [importantValues] list index [" ).append( i )
              .append( "] value is not null [" ).append( value ).append( "] but other value is null" ).toString() );
          }

          return false;
        }
        else if ( value instanceof Checker )
        {
          if ( !( (Checker)value ).validate( compValue, logger, debugEnabled ) )
          {
            if ( debugEnabled )
            {
              logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
                .append( "field [importantValues] list index [" ).append( i )
                .append( "] values are not equal. this=[" ).append( value ).append( "], other=[" )
                .append( compValue ).append( "]" ).toString() );
            }

            return false;
          }
        }
        else if ( !value.equals( compValue ) )
        {
          if ( debugEnabled )
          {
            logger.debug( new StringBuilder().append( "[" ).append( getClass() ).append( "] " )
              .append( "field [importantValues] list index [" ).append( i )
              .append( "] values are not equal. this=[" ).append( value ).append( "], other=[" )
              .append( compValue ).append( "]" ).toString() );
          }

          return false;
        }
      }
    }

    // Reached only when every compared field matched. originalFlowValues, userData and range take
    // no part in the comparison.
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garnelor.kross.core.util.Checker#describe(int)
   */
  @Override
  public final String describe( int indent )
  {
    // Builds a multi-line dump: the class name and hex hash code at the given indent, then each
    // field one tab deeper. Nested values that implement Checker describe themselves at a deeper
    // indent; other values are printed with toString.
    final StringBuilder builder = new StringBuilder();

    // One tab per indent level; for example, indent 2 puts the header after two tabs and the field
    // lines after three.
    String start = "";
    for ( int i = 0; i < indent; i++ )
    {
      start += "\t";
    }

    builder.append( start );
    builder.append( getClass().getSimpleName() );
    builder.append( " [@" ).append( Integer.toHexString( hashCode() ) ).append( "]" );

    // After this step, start is one tab deeper than the header and indent has been raised by one,
    // so nested Checker values called with indent + 1 sit two levels below the caller's indent.
    start += "\t";
    indent++;

    builder.append( "\n" );
    builder.append( start ).append( "meterCombination" );

    if ( meterCombination == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      // hashCode is shown in hex; it may be overridden, so equal values can show the same code.
      builder.append( " [@" ).append( Integer.toHexString( meterCombination.hashCode() ) ).append( "]" );
      builder.append( "\n" );

      if ( meterCombination instanceof Checker )
      {
        builder.append( ( (Checker)meterCombination ).describe( indent + 1 ) );
      }
      else
      {
        builder.append( start ).append( "\t" ).append( meterCombination );
      }
    }

    builder.append( "\n" );
    builder.append( start ).append( "meterShortIdentifier" );

    if ( meterShortIdentifier == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [@" ).append( Integer.toHexString( meterShortIdentifier.hashCode() ) ).append( "]" );
      builder.append( "\n" );
      builder.append( start ).append( "\t" ).append( meterShortIdentifier );
    }

    builder.append( "\n" );
    builder.append( start ).append( "meterShortIdentifierResultList" );

    if ( meterShortIdentifierResultList == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [@" ).append( Integer.toHexString( meterShortIdentifierResultList.hashCode() ) ).append( "]" );
      builder.append( "\n" );
      builder.append( start ).append( "\t" ).append( meterShortIdentifierResultList );
    }

    builder.append( "\n" );
    builder.append( start ).append( "resultData" );

    if ( resultData == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [@" ).append( Integer.toHexString( resultData.hashCode() ) ).append( "]" );
      builder.append( "\n" );
      builder.append( start ).append( "\t" ).append( "list size [" ).append( resultData.size() ).append( "]" );

      // Each element is printed with its index and hash, then either its own describe output or
      // its toString three tabs past the header.
      for ( int i = 0; i < resultData.size(); i++ )
      {
        Object value = resultData.get( i );

        builder.append( "\n\n" );
        builder.append( start ).append( "\t\t" ).append( "index [" ).append( i ).append( "]" );
        builder.append( "\n" );
        builder.append( start ).append( "\t\t" ).append( "value " );

        if ( value == null )
        {
          builder.append( " [null]" );
        }
        else
        {
          builder.append( " [@" ).append( Integer.toHexString( value.hashCode() ) ).append( "]" );
          builder.append( "\n" );

          if ( value instanceof Checker )
          {
            builder.append( ( (Checker)value ).describe( indent + 1 ) );
          }
          else
          {
            builder.append( start ).append( "\t\t\t" ).append( value );
          }
        }
      }
    }

    builder.append( "\n" );
    builder.append( start ).append( "resultDetails" );

    if ( resultDetails == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [@" ).append( Integer.toHexString( resultDetails.hashCode() ) ).append( "]" );
      builder.append( "\n" );
      builder.append( start ).append( "\t" ).append( "list size [" ).append( resultDetails.size() ).append( "]" );

      for ( int i = 0; i < resultDetails.size(); i++ )
      {
        Object value = resultDetails.get( i );

        builder.append( "\n\n" );
        builder.append( start ).append( "\t\t" ).append( "index [" ).append( i ).append( "]" );
        builder.append( "\n" );
        builder.append( start ).append( "\t\t" ).append( "value " );

        if ( value == null )
        {
          builder.append( " [null]" );
        }
        else
        {
          builder.append( " [@" ).append( Integer.toHexString( value.hashCode() ) ).append( "]" );
          builder.append( "\n" );
          // Every non-null detail is cast to Checker without an instanceof check, so each must
          // implement Checker.
          builder.append( ( (Checker)value ).describe( indent + 1 ) );
        }
      }
    }

    builder.append( "\n" );
    builder.append( start ).append( "sizingStati" );

    if ( sizingStatuses == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [@" ).append( Integer.toHexString( sizingStatuses.hashCode() ) ).append( "]" );
      builder.append( "\n" );
      builder.append( start ).append( "\t" ).append( "list size [" ).append( sizingStatuses.size() ).append( "]" );

      for ( int i = 0; i < sizingStatuses.size(); i++ )
      {
        Object value = sizingStatuses.get( i );

        builder.append( "\n\n" );
        builder.append( start ).append( "\t\t" ).append( "index [" ).append( i ).append( "]" );
        builder.append( "\n" );
        builder.append( start ).append( "\t\t" ).append( "value " );

        if ( value == null )
        {
          builder.append( " [null]" );
        }
        else
        {
          builder.append( " [@" ).append( Integer.toHexString( value.hashCode() ) ).append( "]" );
          builder.append( "\n" );

          if ( value instanceof Checker )
          {
            builder.append( ( (Checker)value ).describe( indent + 1 ) );
          }
          else
          {
            builder.append( start ).append( "\t\t\t" ).append( value );
          }
        }
      }
    }

    builder.append( "\n" );
    builder.append( start ).append( "recommendationScore" ).append( " [" ).append( recommendationScore ).append( "]" );

    builder.append( "\n" );
    builder.append( start ).append( "importantValues" );

    if ( importantValues == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [@" ).append( Integer.toHexString( importantValues.hashCode() ) ).append( "]" );
      builder.append( "\n" );
      // The values are printed on one line through the list's own toString, not element by
      // element.
      builder.append( start ).append( "\t" ).append( importantValues );
    }

    return builder.toString();
  }

  /**
   * @return the userData
   */
  public final Object getUserData()
  {
    return this.userData;
  }

  /**
   * @param userData the userData to set
   */
  public final void setUserData( Object userData )
  {
    this.userData = userData;
  }

  public final List getOriginalFlowValues()
  {
    return this.originalFlowValues;
  }

  /**
   * Rebuilds originalFlowValues from resultData. It takes the x coordinates of the points on the
   * first line of the first chart that has such a line with points, and leaves the field null when
   * no chart has any.
   */
  public final void deriveOriginalFlowValues()
  {
    // The old list is cleared first, so data that no longer yields flow values leaves null instead
    // of stale values.
    originalFlowValues = null;

    if(resultData == null || resultData.isEmpty())
    {
      return;
    }
    for(Iterator i = this.resultData.iterator(); i.hasNext();)
    {
      final AnchorPair entry = (AnchorPair)i.next();
      final ChartData flowValueChartData = (ChartData)entry.second;
      // Skips entries whose chart has no lines or whose first line has a null point list. The
      // second part of each entry must be a ChartData, because of the cast above.
      if(null == flowValueChartData.getLines() || flowValueChartData.getLines().isEmpty() ||
        null == ((ChartData.Line)flowValueChartData.getLines().get( 0 )).getPoints())
      {
        continue;
      }

      final List flowValues = new ArrayList();

      // Only the x coordinates of the first line are used. Each one is boxed as a Double in point
      // order, and any further lines are ignored.
      for(Iterator points = ((ChartData.Line)flowValueChartData.getLines().get( 0 )).getPoints().iterator(); points.hasNext();)
      {
        flowValues.add( Double.valueOf( ((ChartData.Point)points.next()).getX() ) );
      }

      // The first entry that gives at least one value wins. Example: if entry 0 has an empty point
      // list and entry 1 has points at x 2.0 and 4.0, the result is [2.0, 4.0].
      if(!flowValues.isEmpty())
      {
        originalFlowValues = flowValues;
        break;
      }
    }
  }
}
