package com.garnelor.kross.event;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ConfigurationListener;
import com.garnelor.kross.core.Range;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A parser/formatter for numbers that depends on the applied
 * {@linkplain ApplicationConfiguration}.
 *
 * @see AbstractNumberFormatter#applyTo(ApplicationConfiguration)
 */
public abstract class AbstractNumberFormatter implements ConfigurationListener {
    
    /**
     * The internal class logger.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * The configuration applied by the
     * {@linkplain #applyTo(ApplicationConfiguration)} method.
     */
    protected ApplicationConfiguration unitSystem;
    
    /**
     * Applies a certain configuration to this format instance.
     * 
     * @param configuration the configuration to apply
     */
    @Override
    public final void applyTo(ApplicationConfiguration configuration) {
        // Only the reference is stored, so the parse and format methods of subclasses read the
        // configuration as it is at call time. A null configuration is stored as given. The method
        // is final, so subclasses depend on unitSystem being set here rather than overriding this
        // step.
        unitSystem = configuration;
    }
    
    /**
     * Produces a number from a given string.
     * 
     * @param text the text to be parsed
     * @return The parsed number created from the specified string.
     */
    public abstract Number parseValue(String text) throws java.text.ParseException;
    
    /**
     * Returns the formatted value for the specified number.
     * 
     * @param value the value to be formatted.
     * @return the formatted string
     */
    public abstract String formatValue(Number value);
    
    /**
     * Returns the formatted value as plain text, taking the given range
     * into account.
     * 
     * @param value the value to be formatted.
     * @param range the range to be taken into account
     * @return the formatted string
     */
    public abstract String formatWithRange(Number value, Range range);
}
