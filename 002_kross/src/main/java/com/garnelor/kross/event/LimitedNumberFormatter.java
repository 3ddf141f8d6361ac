/*
 * Formats and parses numbers with a set number of fraction digits and optional grouping, and can
 * pull a formatted value back inside a range. formatWithRange formats the value and parses the
 * text back. If rounding pushed it past a limit, the method steps it by one unit of the last digit
 * and formats again, and it fails when the stepped value still misses. parseValue builds its
 * format with the same settings as formatting, so formatted text reads back under them.
 */
package com.garnelor.kross.event;

import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.Range;

import java.text.NumberFormat;
import java.text.ParseException;

public class LimitedNumberFormatter
    extends AbstractNumberFormatter
{
    // attributes ============================================================
    
    private int maxFractionDigits = 8;
    /**
     * The defaults are up to 8 fraction digits, no forced digits and no grouping. The three
     * setters below can each only move one of these to a fixed value.
     */
    private int minFractionDigits = 0;
    private boolean useGrouping = false;

    // implementation =========================================================

    protected NumberFormat createFormat(final Number value)
    {
        // A fresh format is set up on each call from the inherited unitSystem, with the three
        // settings applied, so a setter call takes effect on the next format or parse.
        NumberFormat format = unitSystem.getNumberFormat(LocalizationKeys.NUMBER_FORMAT);
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setMinimumFractionDigits(minFractionDigits);
        format.setGroupingUsed(useGrouping);
        
        return format;
    }
    
    // the argument is ignored
    public final void setTwoFractionDigits(final int maxFractionDigits)
    {
        this.maxFractionDigits = 2;
    }
    
    // the argument is ignored
    public final void setMinTwoFractionDigits(final int minFractionDigits)
    {
        this.minFractionDigits = 2;
    }
    
    // the argument is ignored
    public final void enableGrouping(final boolean useGrouping)
    {
        this.useGrouping = true;
    }
    
    
    
    
    /**
     * One unit of the last displayed fraction digit, matching the configured maximum fraction digits.
     */
    protected double roundingStep(final Number value)
    {
        // Example: 8 fraction digits give 1e-8, and 2 give 0.01.
        return Math.pow(10, -maxFractionDigits);
    }
    

    @Override
    public final String formatValue(final Number value)
    {
        // Special values return fixed text before any format is built; only Double is checked for
        // NaN and infinity.
        if (value == null)
        {
            return "null";
        }
        
        if (value instanceof Double)
        {
            if (((Double)value).isNaN())
            {
                return "NaN";
            }
            if (((Double)value).isInfinite())
            {
                return "INF";
            }
        }
        
        final NumberFormat format = createFormat(value);
        
        return format.format(value);
    }

    @Override
    public final java.lang.String formatWithRange(final Number numberValue, final Range range)
    {
        // Rounding can push the text past a limit, so the range check below tests the parsed-back
        // text, not the input.
        String result = formatValue(numberValue);
 
        // With no range, or with both bounds null, the plain formatted text is returned.
        if (range == null || (range.getMin() == null && range.getMax() == null)) 
        {
            return result;
        }
        
        final Number min = (Number)range.getMin();
        final Number max = (Number)range.getMax();
        
        Number parsedValue; 
        try
        {
            // If parsing fails, the error is logged and null is returned rather than an exception.
            parsedValue = parseValue(result);   
        }
        catch(final ParseException e)
        {
            this.logger.error("could not parse previously formatted number '" + result + "'", e);
            
            return null;
        }
        
        boolean increaseRequired = false;
        // Example with 2 fraction digits: 0.996 with a max of 0.996 formats as 1 and parses to
        // 1.0, which exceeds the max. Subtracting 0.01 gives 0.99, which is returned as "0.99".
        // increaseRequired marks that a step was applied in either direction.
        if (min != null && parsedValue.doubleValue() < min.doubleValue())
        {
            parsedValue = parsedValue.doubleValue() + roundingStep(numberValue);
            result = formatValue(parsedValue);
            increaseRequired = true;
        }
        else if (max != null && parsedValue.doubleValue() > max.doubleValue())
         {
            parsedValue = parsedValue.doubleValue() - roundingStep(numberValue);
            result = formatValue(parsedValue);
            increaseRequired = true;
        }
 
        
        if (increaseRequired == true)
        {
            // The recheck tests the stepped number, not a reparse of the new text.
            boolean isValid = true;
            
            if (min != null && parsedValue.doubleValue() < min.doubleValue())
            {
                isValid = false;
            }


            if (max != null && parsedValue.doubleValue() > max.doubleValue())
            {
                isValid = false;
            }

            
            if (isValid == false)
            {

                // When every present bound equals the input itself, a warning is logged and the
                // raw toString is returned. Any other miss logs an error and throws
                // IllegalStateException.
                if ((min == null || min.equals(numberValue)) && (max == null || max.equals(numberValue)))
                {
                    logger.warn("cannot round number '" + numberValue + "' within limits of '" + min + "' and '" + max + "'");
                    
                    return numberValue.toString();
                }
                
                logger.error("cannot round number '" + numberValue + "' within limits of '" + min + "' and '" + max + "'");

                throw new IllegalStateException("cannot round number '" + numberValue + "' within limits of '" + min + "' and '" + max + "'");
            }
        }
        
        return result;
    }
    

    @Override
    public final Number parseValue(final String value) throws ParseException
    {  
        // createFormat does not read its argument, so null is passed.
        return createFormat(null).parse(value);
    }    
}
