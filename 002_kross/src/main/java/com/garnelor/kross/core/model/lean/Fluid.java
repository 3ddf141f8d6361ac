/*
 * Represents one fluid by its FluidType. When AbstractFluidProvider.isCustom reports the type as
 * custom, the fluid also carries a category, aggregate type, localized name and formula. That
 * isCustom test gates hashCode, validate (and so equals), toXml, fromXml and isMissingFields,
 * which ignore the four extra fields for other types. describe and toString always print all five
 * fields. toXml and fromXml form a pair around format version 2, with fromXml checking the version
 * attribute before it builds the instance.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.fluid.provider.AbstractFluidProvider;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Corresponds to a single fluid.
 */
public class Fluid implements Checker, Serializable
{
  /**
   * One logger per instance, named after the runtime class; toXml hands it to CoreUtils.writeXml.
   */
  protected final Logger logger = LoggerFactory.getLogger(getClass());
  
  // Field used for all fluids
  protected FluidType fluidType;
  
  // Fields for user defined fluids
  private FluidCategory category;
  /**
   * Used only for custom fluid types, like name and formula below; for other types these fields
   * take no part in equality, hashing or XML.
   */
  private AggregateType aggregateType;
  private LanguageResource name;
  private String formula;

  public final FluidType getFluidType( )
  {
    return fluidType;
  }

  public final void setFluidType( FluidType type )
  {
    this.fluidType = type;
  }

  public final FluidCategory getCategory( )
  {
    return category;
  }

  public final void setCategory( FluidCategory category )
  {
    this.category = category;
  }

  public final AggregateType getAggregateType( )
  {
    return aggregateType;
  }

  public final void setAggregateType( AggregateType aggregateType )
  {
    this.aggregateType = aggregateType;
  }

  /**
   * Returns the name field, whose setter is setName.
   */
  public final LanguageResource getName2( )
  {
    return name;
  }

  public final void setName( LanguageResource name )
  {
    this.name = name;
  }

  public final String getFormula( )
  {
    return formula;
  }

  public final void setFormula( String formula )
  {
    this.formula = formula;
  }

  @Override
  public int hashCode( )
  {
    final int prime = 31;
    int hash = 1;

    // Starting from 1, the type contributes 31 plus its hash, e.g. a type hash of 7 gives 38,
    // which is the final value for a non-custom fluid.
    hash = prime * hash + ((fluidType == null) ? 0 : fluidType.hashCode());

    if ( ! AbstractFluidProvider.isCustom( fluidType ) )
    {
      // Only the type takes part in equals for a non-user-defined fluid
      return hash;
    }

    // Custom fluids fold in the other four fields; the order differs from validate's, but the set
    // of fields matches the one equality compares.
    hash = prime * hash + ((category == null) ? 0 : category.hashCode());
    hash = prime * hash + ((aggregateType == null) ? 0 : aggregateType.hashCode());
    hash = prime * hash + ((formula == null) ? 0 : formula.hashCode());
    hash = prime * hash + ((name == null) ? 0 : name.hashCode());

    return hash;
  }

  @Override
  public boolean equals( Object other )
  {
    // Non-verbose validate: every log call is guarded by verbose, so the null logger is never
    // touched.
    return validate( other, null, false );
  }

  @Override
  public boolean validate( Object other, Logger logger, boolean verbose )
  {
    // A logger is created only when verbose output is requested and none was passed in.
    if ( verbose )
    {
      if ( logger == null )
      {
        logger = LoggerFactory.getLogger( getClass() );
      }
    }

    // Same instance
    if ( this == other )
    {
      return true;
    }

    if ( other == null )
    {
      if ( verbose )
      {
        logger.debug( "[" + getClass() + "] compared instance is null" );
      }

      return false;
    }

    // instanceof also accepts subclasses of Fluid.
    if ( ! (other instanceof Fluid) )
    {
      if ( verbose )
      {
        logger.debug( "[" + getClass() + "] compared instance is of wrong class [" + other.getClass() + "]" );
      }

      return false;
    }

    Fluid that = (Fluid)other;

    // Field fluidType
    if ( fluidType == null )
    {
      // Both null counts as equal; the same null pattern repeats for every field below.
      if ( that.fluidType != null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [type] is null but compared field is not null [" + that.fluidType + "]" );
        }

        return false;
      }
    }
    else
    {
      if ( that.fluidType == null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [type] is not null [" + fluidType + "] but compared field is null" );
        }

        return false;
      }
      else
      {
        if ( ! fluidType.equals( that.fluidType ) )
        {
          if ( verbose )
          {
            logger.debug( "[" + getClass() + "] field [type] values are not equal. this=[" + fluidType + "], other=[" + that.fluidType + "]" );
          }

          return false;
        }
      }
    }

    // Test if we need to check the other fields. This depends on the fluid
    // type.

    if ( ! AbstractFluidProvider.isCustom( fluidType ) )
    {
      // No more data to check
      return true;
    }

    // Field category
    if ( category == null )
    {
      // Reached only for custom types; both types are equal at this point, so isCustom gave the
      // same answer for either side.
      if ( that.category != null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [category] is null but compared field is not null [" + that.category + "]" );
        }

        return false;
      }
    }
    else
    {
      if ( that.category == null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [category] is not null [" + category + "] but compared field is null" );
        }

        return false;
      }
      else
      {
        if ( ! category.equals( that.category ) )
        {
          if ( verbose )
          {
            logger.debug( "[" + getClass() + "] field [category] values are not equal. this=[" + category + "], other=[" + that.category + "]" );
          }

          return false;
        }
      }
    }

    // Field aggregateType
    if ( aggregateType == null )
    {
      if ( that.aggregateType != null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [aggregateType] is null but compared field is not null [" + that.aggregateType + "]" );
        }

        return false;
      }
    }
    else
    {
      if ( that.aggregateType == null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [aggregateType] is not null [" + aggregateType + "] but compared field is null" );
        }

        return false;
      }
      else
      {
        if ( ! aggregateType.equals( that.aggregateType ) )
        {
          if ( verbose )
          {
            logger.debug( "[" + getClass() + "] field [aggregateType] values are not equal. this=[" + aggregateType + "], other=[" + that.aggregateType + "]" );
          }

          return false;
        }
      }
    }

    // Field name
    if ( name == null )
    {
      if ( that.name != null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [name] is null but compared field is not null [" + that.name + "]" );
        }

        return false;
      }
    }
    else
    {
      if ( that.name == null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [name] is not null [" + name + "] but compared field is null" );
        }

        return false;
      }
      else
      {
        // If the name also implements Checker, its validate is used so that nested differences are
        // logged with the same logger; otherwise plain equals decides.
        if ( name instanceof Checker )
        {
          // Delegate check to inner
          if ( !((Checker)name).validate( that.name, logger, verbose ) )
          {
            if ( verbose )
            {
              logger.debug( "[" + getClass() + "] field [name] values are not equal. this=[" + name + "], other=[" + that.name + "]" );
            }

            return false;
          }
        }
        else if ( !name.equals( that.name ) )
        {
          if ( verbose )
          {
            logger.debug( "[" + getClass() + "] field [name] values are not equal. this=[" + name + "], other=[" + that.name + "]" );
          }

          return false;
        }
      }
    }

    // Field formula
    if ( formula == null )
    {
      if ( that.formula != null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [formula] is null but compared field is not null [" + that.formula + "]" );
        }

        return false;
      }
    }
    else
    {
      if ( that.formula == null )
      {
        if ( verbose )
        {
          logger.debug( "[" + getClass() + "] field [formula] is not null [" + formula + "] but compared field is null" );
        }

        return false;
      }
      else
      {
        if ( ! formula.equals( that.formula ) )
        {
          if ( verbose )
          {
            logger.debug( "[" + getClass() + "] field [formula] values are not equal. this=[" + formula + "], other=[" + that.formula + "]" );
          }

          return false;
        }
      }
    }

    // All five fields matched for a custom fluid.
    return true;
  }

  @Override
  public String describe( int indent )
  {
    StringBuilder builder = new StringBuilder();

    // Class and hash
    String prefix = "";

    for ( int i = 0; i < indent; i++ )
    {
      prefix += "\t";
    }
    
    // Header line: simple class name and hashCode in hex, which for a non-custom fluid depends
    // only on the type.
    builder.append( prefix );
    builder.append( getClass().getSimpleName() );
    builder.append( " [@" );
    builder.append( Integer.toHexString( hashCode() ) );
    builder.append( "]" );

    // indent now stands for the field level, so the nested name description gets the original
    // indent plus 2, e.g. 0 gives 2.
    indent++;
    String followPrefix = prefix + "\t";

    // Field fluidType
    builder.append( "\n" );
    builder.append( followPrefix );
    builder.append( "type" );

    if ( fluidType == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [" );
      builder.append( fluidType );
      builder.append( "]" );
    }

    // Field category
    builder.append( "\n" );
    builder.append( followPrefix );
    builder.append( "category" );

    if ( category == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [" );
      builder.append( category );
      builder.append( "]" );
    }

    // Field aggregateType
    builder.append( "\n" );
    builder.append( followPrefix );
    builder.append( "aggregateType" );

    if ( aggregateType == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      builder.append( " [" );
      builder.append( aggregateType );
      builder.append( "]" );
    }

    // Field name
    builder.append( "\n" );
    builder.append( followPrefix );
    builder.append( "name" );

    if ( name == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      // The name shows its hash on this line, then its own multi-line description one level deeper
      // than the field labels.
      builder.append( " [@" );
      builder.append( Integer.toHexString( name.hashCode() ) );
      builder.append( "]" );

      // Delegate to inner
      builder.append( "\n" );
      builder.append( name.describe( indent + 1 ) );
    }

    // Field formula
    builder.append( "\n" );
    builder.append( followPrefix );
    builder.append( "formula" );

    if ( formula == null )
    {
      builder.append( " [null]" );
    }
    else
    {
      // The formula text goes on the next line, one tab deeper than its field label.
      builder.append( " [@" );
      builder.append( Integer.toHexString( formula.hashCode() ) );
      builder.append( "]" );
      builder.append( "\n" );
      builder.append( followPrefix );
      builder.append( "\t" );
      builder.append( formula );
    }

    return builder.toString();
  }

  public void toXml( Element parent, Document document )
  {
    // Save the version
    long version = 2;
    // Format version 2 is stored as an attribute, and fromXml checks for the same number.
    parent.setAttribute( "version", Long.toString( version ) );

    // Save type
    Element typeElement = document.createElement( "type" );
    parent.appendChild( typeElement );
    // fluidType must be non-null here; fromXml reads its toString text back through
    // CoreUtils.readEnum.
    typeElement.setTextContent( fluidType.toString() );
    
    if ( ! AbstractFluidProvider.isCustom( fluidType ) )
    {
      // Generic fluid - no further data to save
      return;
    }
    
    // Save category
    Element categoryElement = document.createElement( "category" );
    parent.appendChild( categoryElement );
    // For a custom fluid, category and aggregateType must be non-null, because their toString is
    // called directly.
    categoryElement.setTextContent( category.toString() );
    
    // Save aggregate type
    Element aggregateTypeElement = document.createElement( "aggregateType" );
    parent.appendChild( aggregateTypeElement );
    aggregateTypeElement.setTextContent( aggregateType.toString() );
    
    // Save the name
    Element nameElement = document.createElement( "name" );
    // Name and formula are written into their elements through CoreUtils.writeXml before those
    // elements are attached to parent.
    CoreUtils.writeXml( name, nameElement, document, logger );
    parent.appendChild( nameElement );
    
    // Save the formula
    Element formulaElement = document.createElement( "formula" );
    CoreUtils.writeXml( formula, formulaElement, document, logger );
    parent.appendChild( formulaElement );
  }
  
  public static Fluid fromXml( Element element )
  {
    long expectedVersion = 2;
    // Checks the version attribute against 2 before any child is read.
    CoreUtils.verifyLongAttribute( expectedVersion, element, "version", Fluid.class );
    
    Fluid fluid = new Fluid();
    
    // Read type
    fluid.fluidType = CoreUtils.readEnum( element, "type", FluidType.class, true );
    
    // A generic fluid stops here, leaving the four custom fields null.
    if ( ! AbstractFluidProvider.isCustom( fluid.fluidType ) )
    {
      // Generic fluid - finished
      return fluid;
    }
    
    // Read category
    fluid.category = CoreUtils.readEnum( element, "category", FluidCategory.class, true );
    
    // Read aggregate type
    fluid.aggregateType = CoreUtils.readEnum( element, "aggregateType", AggregateType.class, true );
    
    // Read the name
    Element child = CoreUtils.requireChild( element, "name" );
    // The name is rebuilt by LanguageResource.fromXml with String as its value class.
    fluid.name = LanguageResource.fromXml( child, String.class );
    
    // Read the formula
    child = CoreUtils.requireChild( element, "formula" );
    // The formula is taken as the element's full text content.
    fluid.formula = child.getTextContent();

    return fluid;
  }

  /**
   * Tests if this instance has any fields set to {@code null} which should not
   * be. Returns {@code true} if this is the case, {@code false} otherwise.
   * 
   * @return See above.
   */
  public boolean isMissingFields( )
  {
    // Only custom fluids need the four extra fields; a generic fluid reports false even when they
    // are null.
    if ( ! AbstractFluidProvider.isCustom( fluidType ) )
    {
      // Generic fluid, no fields missing
      return false;
    }
    
    // The first null among name, formula, category and aggregateType ends the check with true.
    if ( name == null )
    {
      return true;
    }

    if ( formula == null )
    {
      return true;
    }

    if ( category == null )
    {
      return true;
    }

    if ( aggregateType == null )
    {
      return true;
    }

    return false;
  }

  @Override
  public String toString( )
  {
    // At indent 0 the header stays flush left, but the field lines still carry tabs, which are
    // flattened below.
    String description = describe( 0 );

    // Newlines become "; " and then tabs become spaces, e.g. "Fluid [@1f]\n\ttype [X]" turns into
    // "Fluid [@1f];  type [X]" with two spaces.
    String oneLine = description.replace( "\n", "; " );
    String plain   = oneLine.replace( "\t", " " );

    return plain;
  }
}
