/*
 * Holds a flow-rate measurement: the value and unit inherited from PhysicalAttribute, plus a
 * flowType naming the kind of flow that the unit measures. A new instance starts as FLOW_RATE with
 * flowType volume. equals and hashCode both extend the parent's result with flowType. equals runs
 * through validate, which lets the parent compare first, then unwraps FatPhysicalAttribute and
 * CalculablePhysicalAttribute wrappers before comparing flowType. toXml writes type, value, unit
 * and flowType as child elements, and loadFromXml restores the parent's fields before flowType.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.CoreUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Used with {@link PhysicalAttributeType#FLOW_RATE}. Contains a value and a
 * unit describing the measured flow. The flow type which the unit belongs to
 * is saved in a separate field.<br>
 * <br>
 * For further information see {@link PhysicalAttribute}.
 */
public class FlowAttribute extends PhysicalAttribute
{
  /**
   * Kind of flow the unit belongs to; it takes part in equality, hashing, unit matching,
   * description and XML.
   */
  private FlowType flowType;

  public FlowAttribute()
  {
    // The parent constructor runs first, so the two assignments below override any defaults it
    // set.
    super();

    type = PhysicalAttributeType.FLOW_RATE;
    flowType = FlowType.volume;
  }

  /**
   * Creates a copy of this instance.
   * 
   * @return Copy of this instance.
   */
  private FlowAttribute shallowCopy( ) {
    FlowAttribute copy = new FlowAttribute();
    copy.type = type;
    // Only the reference is assigned, so the copy and this instance share the same unit object.
    copy.unit = unit;
    copy.value = value;
    copy.flowType = flowType;
    return copy;
  }

  @Override
  public int hashCode( )
  {
    // Folds flowType into the parent's hash with multiplier 31; a null flowType adds 0, which fits
    // validate treating two null flow types as equal.
    int hashCode = (super.hashCode() * 31) + ((flowType == null) ? 0 : flowType.hashCode());
    return hashCode;
  }

  @Override
  public boolean equals( Object other )
  {
    // With verbose false every debug call is skipped, so the null logger is never used.
    return validate( other, null, false );
  }

  @Override
  public final boolean validate( Object other, Logger logger, boolean verbose )
  {
    if ( verbose )
    {
      if ( logger == null )
      {
        logger = LoggerFactory.getLogger( getClass() );
      }
    }

    // The parent comparison runs before any unwrapping, and each recursive call below repeats it
    // against the unwrapped object.
    boolean result = super.validate( other, logger, verbose );

    if ( ! result )
    {
      return false;
    }

    // Wrapped attributes are unwrapped and compared again
    if ( other instanceof FatPhysicalAttribute )
    {
      if ( verbose )
      {
        logger.debug( "[" + getClass() + "] delegating [" + other.getClass() + "] comparison" );
      }

      return validate( ((FatPhysicalAttribute)other).getPhysicalAttribute(), logger, verbose );
    }

    if ( other instanceof CalculablePhysicalAttribute )
    {
      if ( verbose )
      {
        logger.debug( "[" + getClass() + "] delegating [" + other.getClass() + "] comparison" );
      }

      // A calculable attribute yields its FatPhysicalAttribute, so the recursive call passes
      // through the branch above once more before reaching the lean attribute.
      return validate( ((CalculablePhysicalAttribute)other).getFatPhysicalAttribute(), logger, verbose );
    }

    if ( ! (other instanceof FlowAttribute) )
    {
      if ( verbose )
      {
        logger.debug( "[" + getClass() + "] compared instance is of wrong class [" + other.getClass() + "]" );
      }

      return false;
    }

    FlowAttribute derived = (FlowAttribute)other;

    // Field flowType
    if ( flowType == null )
    {
      // Two null flow types count as equal; only a single null makes the instances differ.
      if ( derived.flowType != null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [flowType] is null but compared field is not null [" + derived.flowType + "]" );
        }

        return false;
      }
    }
    else
    {
      if ( derived.flowType == null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [flowType] is not null [" + flowType + "] but compared field is null" );
        }

        return false;
      }
      else
      {
        if ( ! flowType.equals( derived.flowType ) )
        {
          if ( verbose )
          {
            logger.debug( "[" + getClass() + "] field [flowType] values are not equal. this=[" + flowType + "], other=[" + derived.flowType + "]" );
          }

          return false;
        }
      }
    }

    return true;
  }

  @Override
  public final String describe( int indent )
  {
    StringBuilder builder = new StringBuilder();

    String prefix = "";

    // Builds indent tabs; the flowType line uses one more, e.g. indent 1 gives the line
    // "\t\tflowType [volume]".
    for ( int i = 0; i < indent; i++ )
    {
      prefix += "\t";
    }

    // The parent's description comes first, and the flowType line is appended after it on its own
    // line.
    builder.append( super.describe( indent ) );

    String followPrefix = prefix + "\t";

    builder.append( "\n" );
    builder.append( followPrefix );
    builder.append( "flowType" );

    if ( flowType == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [" );
      builder.append( flowType );
      builder.append( "]" );
    }

    return builder.toString();
  }

  @Override
  public final boolean matchesUnit( PhysicalAttribute other )
  {
    // Check class matches
    if ( ! other.getClass().equals( FlowAttribute.class ) )
    {
      // Requires the exact class, so a subclass instance never matches; the value is not compared,
      // only unit and flow type.
      return false;
    }

    // Convert to the correct class
    FlowAttribute that = (FlowAttribute)other;

    // Check values match
    if ( unit == null )
    {
      if ( other.unit != null )
      {
        return false;
      }
    }
    else
    {
      // Units are compared with equals, and two null units also match; flow types below are
      // compared by reference.
      if ( ! unit.equals( other.unit ) )
      {
        return false;
      }
    }

    // Check flow type
    if ( flowType != that.flowType )
    {
      return false;
    }

    return true;
  }

  @Override
  public void toXml( Element parent, Document document )
  {
    long version = 1;
    // Version 1 goes on parent as an attribute; the children follow in the order type, value,
    // unit, flowType.
    parent.setAttribute( "version", Long.toString( version ) );

    // Save type
    Element typeElement = document.createElement( "type" );
    parent.appendChild( typeElement );
    typeElement.setTextContent( type.toString() );

    // Save value
    Element valueElement = document.createElement( "value" );
    parent.appendChild( valueElement );
    valueElement.setTextContent( Double.toString( value ) );

    // Save unit
    Element unitElement = document.createElement( "unit" );
    parent.appendChild( unitElement );
    // The unit writes its own content into the unit element; unit must be non-null here, as must
    // flowType below.
    unit.toXml( unitElement, document );

    // Save flow type
    Element flowTypeElement = document.createElement( "flowType" );
    parent.appendChild( flowTypeElement );
    flowTypeElement.setTextContent( flowType.toString() );
  }

  @Override
  protected final void loadFromXml( Element element )
  {
    // Parent fields are restored first, then the flowType child that toXml wrote.
    super.loadFromXml( element );

    // Read flow type
    flowType = CoreUtils.readEnum( element, "flowType", FlowType.class, true );
  }

  public final FlowType getFlowType( )
  {
    return flowType;
  }

  public final void setFlowType( FlowType flowType )
  {
    this.flowType = flowType;
  }

  @Override
  public final PhysicalAttribute copy( )
  {
    // Same shallow copy that clone returns, typed as PhysicalAttribute.
    return shallowCopy();
  }

  @Override
  public Object clone( )
  {
    // Built via shallowCopy rather than super.clone, so Cloneable is not involved.
    return shallowCopy();
  }
}
