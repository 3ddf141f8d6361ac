package com.garnelor.kross.core;

import com.garnelor.kross.core.exceptions.MessageStatus;
import com.garnelor.kross.core.exceptions.Status;
import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.exceptions.WrappedExceptionStatus;
import com.garnelor.kross.core.types.UpdateFrequency;
import com.garnelor.kross.core.util.Tuple;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** general application configuration */

public class Configuration implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /** logger */
    private final Logger logger = LoggerFactory.getLogger (Configuration.class);
    
    
    /** local build number for the application */
    protected String applicationBuildNumber = null;
    
    /** languages currently available for the data entry GUI */
    public static final List <Tuple <String, String>> availableLanguages = new ArrayList <Tuple <String, String> > ();
    /** initializes the set of available languages */
    static
    {
        // The first element is the language code used in bundle file names such as
        // MessageBundle_de.properties. The second is the display name. Resource loading follows
        // this order.
        availableLanguages.add (new Tuple ("en", "English"));
        availableLanguages.add (new Tuple ("de", "Deutsch"));
    }
    
    
    /** properties */
    protected Map <String, Object> properties = new HashMap <String, Object> ();
    /**
     * Holds only key names such as "application.buildNumber"; the values live in the properties
     * map.
     */
    public static class application
    {
        /** base path for application-related properties */
        private static String basePath = "application.";
        
        /** current build number. this is a (read-only) property for convenience */
        public static String buildNumber = basePath + "buildNumber";
        
        /** short version string of the application, to be used in the UI. this is a (read-only) property for convenience */
        public static String version = basePath + "version";
        
        /** complete version string, to be used in log files. this is a (read-only) property for convenience */
        public static String completeVersion = basePath + "completeVersion";
        
        
        /** date when this beta version expires */
        public static String betaExpiryDate = basePath + "betaExpiryDate";
        
        /** flag indicating whether the application should run in debug mode */
        public static String isDebugEnabled = basePath + "isDebugEnabled";
            
        
        /** URL where the root directory of the update directory is located */
        public static String updateDirectoryURL = basePath + "updateDirectoryURL";
                
        /** time stamp (in milliseconds since beginning of epoch) indicating the date when the application was most recently checked for updates */
        public static String updateDate = basePath + "updateDate";
        
        /** frequency of update checking */ 
        public static String updateFrequency = basePath + "updateFrequency";
        
        /** timeout for awaiting a response from an update server (length of connection wait delay in milliseconds) */
        public static String updateLockTimeout = basePath + "updateLockTimeout";
    }
    
    public static class localization
    {
        /** base path for localization-related properties */
        private static String basePath = "localization.";
        
        /** language to be used in the UI; the language name uses the ISO 639 code similar to Locale.getLanguage;
            currently supported languages are: en (english), de (German) */
        public static String language = basePath + "language";
        
        /** character used as a decimal separator */
        public static String decimalSeparator = basePath + "decimalSeparator";
        
        /** characters acceptable as decimal separators in user input */
        public static String inputDecimalSeparators = basePath + "inputDecimalSeparators";
        
        /** general date format to use */
        public static String dateFormat = basePath + "dateFormat";
        
        /** general time format */
        public static String timeFormat = basePath + "timeFormat";
        
        /** number format to use by default in data entry fields */
        public static String numberFormat = basePath + "numberFormat";
    }
    
    public static class layout
    {
        /** base path for layout-related properties */
        private static String basePath = "layout.";
        
        
        /**
         * Keys combine the enclosing base path with the sub-path, for example
         * "layout.general.showProjectBar".
         */
        public static class general
        {
            /** sub-path inside the hierarchy path*/
            private static String subPath = "general.";
            
            /** flag indicating whether the project bar shall be shown in the UI */
            public static String showProjectBar = basePath + subPath + "showProjectBar";
            
            /** flag indicating whether the application menu shall be shown in the UI */
            public static String showApplicationMenu = basePath + subPath + "showApplicationMenu";
            
            /** initial width of the application frame */
            public static String applicationWidth = basePath + subPath + "applicationWidth";
            
            /** initial height of the application frame */
            public static String applicationHeight = basePath + subPath + "applicationHeight";
            
            /** minimum width of the application frame */
            public static String applicationMinWidth = basePath + subPath + "applicationMinWidth";
            
            /** minimum height of the application frame */
            public static String applicationMinHeight = basePath + subPath + "applicationMinHeight";
            
            /** height of a vertical scroll step in pixels */
            public static String verticalScrollSpeed = basePath + subPath + "verticalScrollSpeed";
            
            /** list style for dropdowns with buttons */
            public static String listStyle = basePath + subPath + "listStyle";
            
            /** style of the main toolbar */
            public static String toolbarStyle = basePath + subPath + "toolbarStyle";
        }
        
        public static class pageFluid
        {
            /** sub-path inside the hierarchy path */
            private static String subPath = "pageFluid.";
            
            /** with of the value text input column */
            public static String valueWidth = basePath + subPath + "valueWidth";
            
            /** with of the value unit column */
            public static String unitWidth = basePath + subPath + "unitWidth";
            
            /** with of the value reference column */
            public static String referenceWidth = basePath + subPath + "referenceWidth";    
            
            /** with of the column that tells you wether you should take the output of the former pipe to the input of the next one or not */
            public static String chainWidth = basePath + subPath + "chainWidth";
            
            /** space between the different columns */
            public static String horSpacing = basePath + subPath + "horSpacing";
            
            /** if you use a measurement input the triple flow, then this will be activated */
            public static String tripleFlowInput = basePath + subPath + "tripleFlow";
        }
        
        public static class debugging
        {
            /** sub-path inside the hierarchy path */
            private static String subPath = "debugging.";
            
            /** indicates whether the dialogs for debug output shall display all property tables for extended interpolation*/
            public static String dumpExtendedInterpolationTables = basePath + subPath + "dumpExtendedInterpolationTables";
            
            /** indicates whether the dialogs for debug output shall display all property tables*/
            public static String dumpPropertyTables = basePath + subPath + "dumpPropertyTables";
            
            /** indicates whether the dialogs for debug output shall display all plots from interpolation tables*/
            public static String dumpInterpolationTables = basePath + subPath + "dumpInterpolationTables";
            
            /** indicates whether the fields that could hold a result point must always be displayed, without having to click them first */
            public static String showAllResultPoints = basePath + subPath + "showAllResultPoints";
        }
    }
    
    
    /** list of all registered language change listeners */
    protected List <LanguageChangeListener> languageChangeListeners = new ArrayList <LanguageChangeListener> ();
    
    
    /**
     * constructor
     */
    public Configuration ()
    {
        // initialize with default values
        setDefaultValues ();
        
        // hooking up the application name, in case it consumes the configuration or listens to language changes
        addConfigurationTo (this, PrivateLabelConstants.APPLICATION_NAME);
    }
    
    /**
     * sets default values for the configuration
     */
    protected void setDefaultValues ()
    {
        // clearing the map to make sure no outdated settings remain from the previous use of the same config object
        properties.clear ();
        
        // language is set first, because it is needed for setting some of the other defaults below
        properties.put (localization.language, "en");
        
        // The locale is derived from the default language "en" just set above. The separator and
        // format defaults below depend on it.
        Locale locale = new Locale (getString (localization.language));
        
        
        try
        {
            String url = "http://updates.example/update";
                
            // A trailing slash makes the URL denote a directory. Example: ".../update" becomes
            // ".../update/".
            if (!url.endsWith ("/"))
                url += "/";
            
            properties.put (application.updateDirectoryURL, new URL (url));
        }
        catch (MalformedURLException exc)
        {
            logger.error ("the default update URL 'http://updates.example/update' is invalid; setting to null", exc);
            
            // The key stays present with a null value, so getURL returns null.
            properties.put (application.updateDirectoryURL, null);
        }
        
        properties.put (application.updateFrequency, PrivateLabelConstants.UPDATE_FREQUENCY);
        // Zero is the start of the epoch, the earliest timestamp the update date can hold.
        properties.put (application.updateDate, new Long (0));
        // Timeout in milliseconds: 1000 is one second.
        properties.put (application.updateLockTimeout, new Integer (1000));

        // Both '.' and ',' are accepted in input whatever the locale.
        properties.put (localization.inputDecimalSeparators, ".,");
        // Stored as a Character, which is what getChar expects. With "en" this is '.', with "de"
        // it is ','.
        properties.put (localization.decimalSeparator, DecimalFormatSymbols.getInstance (locale).getDecimalSeparator ());

        properties.put (localization.dateFormat, DateFormat.getDateInstance (DateFormat.MEDIUM, locale));
        properties.put (localization.timeFormat, DateFormat.getTimeInstance (DateFormat.MEDIUM, locale));
        
        NumberFormat numberFormat = NumberFormat.getInstance (locale);
        // Without grouping, 1234.5 formats as "1234.5" rather than "1,234.5".
        numberFormat.setGroupingUsed (false);
        properties.put (localization.numberFormat, numberFormat);
        
        properties.put (layout.general.toolbarStyle, "large");
        properties.put (layout.general.listStyle, "icon");
        properties.put (layout.general.showProjectBar, Boolean.FALSE);
        properties.put (layout.general.showApplicationMenu, Boolean.TRUE);
        // These are stored as Integer through autoboxing; getInteger reads them.
        properties.put (layout.pageFluid.valueWidth, 80);
        properties.put (layout.pageFluid.unitWidth, 60);
        properties.put (layout.pageFluid.referenceWidth, 60);
        properties.put (layout.pageFluid.chainWidth, 30);
        properties.put (layout.pageFluid.horSpacing, 4);
        properties.put (layout.pageFluid.tripleFlowInput, Boolean.FALSE);
        properties.put (layout.general.applicationWidth, 1020);
        properties.put (layout.general.applicationHeight, 680);
        properties.put (layout.general.applicationMinWidth, 600);
        properties.put (layout.general.applicationMinHeight, 400);
        properties.put (application.isDebugEnabled, false);
        properties.put (layout.general.verticalScrollSpeed, 120);
        
        properties.put (layout.debugging.showAllResultPoints, false);
    }
    
    /** stores a value in the configuration which means that configuration contains a globally recognized value**/
    public void set (String key, Object value)
    {
        // shortcut if the value is already set to what it is in the configuration
        Object oldValue = properties.get (key);
        // The new value is stored before the equality check, so the map always holds what was
        // passed. Only an actual change goes on to the language handling below; setting the same
        // language again notifies nobody.
        properties.put (key, value);
        
        if (value == null)
        {
            if (oldValue == null)
                return;
        }
        else
        {
            if (value.equals (oldValue))
                return;
        }
        
        
        // A language change overwrites every locale-dependent entry with the new locale's formats.
        // Any custom separator or format set earlier is lost. The value must be a non-null String
        // here, because it is cast and used as a locale language code.
        if (key.equals (localization.language))
        {
            // whenever the language changes, we must reset all locale-specific properties to match the new language
            
            // ensuring that "value" as a language will work as a locale specifier
            Locale locale = new Locale ((String) value);
            
            
            properties.put (localization.inputDecimalSeparators, ".,");
            properties.put (localization.decimalSeparator, DecimalFormatSymbols.getInstance (locale).getDecimalSeparator ());

            properties.put (localization.dateFormat, DateFormat.getDateInstance (DateFormat.MEDIUM, locale));
            properties.put (localization.timeFormat, DateFormat.getTimeInstance (DateFormat.MEDIUM, locale));

            NumberFormat numberFormat = NumberFormat.getInstance (locale);
            numberFormat.setGroupingUsed (false);
            properties.put (localization.numberFormat, numberFormat);
            
            
            // update the objects that have registered themselves as listeners for language changes
            List <LanguageChangeListener> listeners = new ArrayList <LanguageChangeListener> ();
            // Listeners are notified from a copy, so a listener may add or remove listeners during
            // the callback without disturbing the iteration.
            listeners.addAll (languageChangeListeners);
            
            // Listeners run after the locale properties have been replaced, so they already see
            // the new formats. Each receives the new language code, for example "de".
            for (LanguageChangeListener listener : listeners)
                listener.onLanguageChanged ((String) value);
        }
    }
    
    /** return property
     * @param key key in properties
     * @return property associated with @param key, null if not found
     */
    protected Object get (String key)
    {
        // A null key gives null instead of throwing. checkBoolean then returns its default.
        if (key == null)
            return null;
        
        
        // These three keys are answered here and never read from the map, so storing a value for
        // them through set has no effect on get.
        if (key.equals (application.version))
        {
            // fixed UI version
            return "1.3";
        }
        else if (key.equals (application.buildNumber))
        {
            // The build number is read from the resource once per instance and then cached. If the
            // resource is empty, readLine gives null; null is not cached, so the resource is read
            // again on the next call.
            if (applicationBuildNumber == null)
                applicationBuildNumber = getApplicationBuildNumber ();
            
            return applicationBuildNumber;
        }
        else if (key.equals (application.completeVersion))
        {
            // Example: a build number of "1234" yields "1.3P build 1234".
            return "1.3P build " + get (Configuration.application.buildNumber);
        }
        
        return properties.get (key);
    }
    
    /** returns char property
     * @param key key in properties
     * @return property associated with parameter key
     */
    public Character getChar (String key)
    {
        // Each typed getter casts, so a key holding a different type throws ClassCastException.
        return ((Character) get (key));
    }
    
    /** returns String property
     * @param key key in properties
     * @return String property associated with parameter key
     */
    public String getString (String key)
    {
        return ((String) get (key));
    }
    
    public DateFormat getDateFormat (String key)
    {
        return ((DateFormat) get (key));
    }
    
    public NumberFormat getNumberFormat (String key)
    {
        return ((NumberFormat) get (key));
    }
    
    public UpdateFrequency getUpdateFrequency (String key)
    {
        return ((UpdateFrequency) get (key));
    }
    
    public URL getURL (String key)
    {
        return ((URL) get (key));
    }
    
    // This is the example to use when we need to declare that a certain object is looking forward to be notified when language changes
    /** registers a listener for language change events
     * @param languageChangeListener
     */
    public void addLanguageChangeListener (LanguageChangeListener languageChangeListener)
    {
        // A listener is registered at most once; repeated calls are ignored.
        if (!languageChangeListeners.contains (languageChangeListener))
            languageChangeListeners.add (languageChangeListener);
    }
    
    /** removes a listener for language change events
     * @param languageChangeListener
     */
    public void removeLanguageChangeListener (LanguageChangeListener languageChangeListener)
    {
        if (languageChangeListeners.contains (languageChangeListener))
            languageChangeListeners.remove (languageChangeListener);
    }
    
    /** property resource bundle that falls back to a parent bundle for missing keys
     */
    private class LocalizedPropertyResourceBundle extends PropertyResourceBundle
    {
        public LocalizedPropertyResourceBundle (InputStream stream, ResourceBundle parent) throws IOException
        {
            super (stream);
            
            // Keys missing from the localized file are looked up in the parent, which is the
            // default bundle.
            setParent (parent);
        }
    }
    
    /** return a resource bundle for message output
     * it has the default {@code com/garnelor/kross/core/MessageBundle.properties} as parent, to catch all strings not translated to the requested language
     * @return localized message resource bundle, or the default resource bundle if no localized one is available
     */
    public ResourceBundle getDefaultResourceBundle ()
    {
        // acquiring the resource bundles
        String resourceLanguage = getString (localization.language);
        // Example: language "de" selects MessageBundle_de.properties; the unsuffixed file serves
        // as the parent.
        String localizedResources = "com/garnelor/kross/core/MessageBundle_" + resourceLanguage + ".properties"; 
        String defaultResources = "com/garnelor/kross/core/MessageBundle.properties";
        
        
        // the default resource bundle
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream ( defaultResources);
        
        PropertyResourceBundle defaultResourceBundle = null;
        try
        {
            // A missing default file gives a null stream, and the constructor then throws. That is
            // logged, and the default bundle stays null.
            defaultResourceBundle = new PropertyResourceBundle(inputStream);
        }
        catch (Exception exc)
        {
            logger.error ("could not find default resources", exc);
        }
        finally
        {
            if (inputStream != null)
                try
                {
                    inputStream.close ();
                }
                catch (IOException exc)
                { /* ignored on purpose */ }
        }
        
        
        // the localized resource bundle
        inputStream = getClass().getClassLoader().getResourceAsStream ( localizedResources);
        
        PropertyResourceBundle localizedResourceBundle = null;
        // English needs no warning when its file is absent, because the default bundle supplies
        // it.
        if (inputStream != null)
        {
            try
            {        
                localizedResourceBundle = new LocalizedPropertyResourceBundle (inputStream, defaultResourceBundle);
            }
            catch (Exception exc)
            {
                logger.warn ("could not find localized resources for language '" + resourceLanguage + "'", exc);
            }
            finally
            {
                try
                {
                    inputStream.close ();
                }
                catch (IOException exc)
                { /* ignored on purpose */ }
            }
        }
        else if (!resourceLanguage.equals ("en"))
            logger.warn ("could not find localized resources for language '" + resourceLanguage + "'");

        // Returns the default bundle, which may itself be null if it could not be loaded, whenever
        // no localized bundle was built.
        if (localizedResourceBundle == null)
            return defaultResourceBundle;
        else
            return localizedResourceBundle;
    }
    
    
    /**
     * hands the configuration to @param component if it is a configuration consumer, and registers it if it is a language change listener
     * @param configuration
     * @param component object possibly consuming the configuration
     */
    public static void addConfigurationTo (Configuration configuration, Object component)
    {
        // Either argument being null makes this a no-op.
        if (configuration == null || component == null)
            return;
        
        
        // The two checks are independent, so a component implementing both interfaces gets both
        // treatments.
        if (component instanceof ConfigurationConsumer)
            ((ConfigurationConsumer) component).setConfiguration (configuration);
        
        
        if (component instanceof LanguageChangeListener)
            configuration.addLanguageChangeListener ((LanguageChangeListener) component);
    }
    
    /**
     * returns Boolean property
     * @param key property key
     * @return Boolean property, or null if key not set
     */
    public Boolean getBoolean (String key)
    {
        return ((Boolean) get (key));
    }
    
    /**
     * returns boolean property
     * @param key property key
     * @param defaultValue default value to return in case of a null boolean
     * @return boolean property, or defaultValue if key not set
     */
    public boolean checkBoolean (String key, boolean defaultValue)
    {
        // Throws ClassCastException if the key holds something other than a Boolean.
        Boolean value = getBoolean (key);
        
        if (value == null)
            return defaultValue;
        else
            return value.booleanValue ();
    }
    
    /**
     * returns boolean property
     * @param key property key
     * @return boolean property, or false if key not set
     */
    public boolean checkBoolean (String key)
    {
        return checkBoolean (key, false);
    }
    
    
    /** gets the localized name for an enum
     * @param resourceBundle resource bundle to get the translation from
     * @param value value to translate
     * @return localized name for @param value
     */
    public String getNameFor (ResourceBundle resourceBundle, Enum value)
    {
        // The key is built from the enum's class name, split at case and letter boundaries, then
        // lowercased. The value's toString is appended. Example: UpdateFrequency with a constant X
        // gives "update_frequency.X". "XMLParser" splits as "XML_Parser", and "Type2" as "Type_2".
        // getString throws MissingResourceException if the bundle lacks the key.
        String resourceKey = value.getClass ().getSimpleName ();
        
        // inserting underscores before upper case characters, in case the class name is camel case
        resourceKey = resourceKey.replaceAll (String.format ("%s|%s|%s", "(?<=[A-Z])(?=[A-Z][a-z])", "(?<=[^A-Z])(?=[A-Z])", "(?<=[A-Za-z])(?=[^A-Za-z])"), "_");
        
        resourceKey = resourceKey.toLowerCase () + "." + value.toString ();
        
        return resourceBundle.getString (resourceKey);
    }
    
    /** returns Integer property
     * @param key property key
     * @return Integer property, or null if key not set
     */
    public Integer getInteger (String key)
    {
        return ((Integer) get (key));
    }

    
    /** returns Long property
     * @param key property key
     * @return Long property, or null if key not set
     */
    public Long getLong (String key)
    {
        return ((Long) get (key));
    }
    
    
    /** reads the application build number from the revision.txt resource; the part after the first ':' is used, if any
     * @return build number; "0" if the resource cannot be read
     */
    public static String getApplicationBuildNumber ()
    {
        String revision = "0";
        String revisionFile = "revision.txt";
        
        try (InputStream inputStream = Configuration.class.getClassLoader ().getResourceAsStream (revisionFile);
            // A missing resource gives a null stream, and building the reader on it throws. The
            // catch below turns that into the default "0".
            BufferedReader bufferedReader = new BufferedReader (new InputStreamReader (inputStream)))
        {
            
            revision = bufferedReader.readLine ();
            if (revision != null)
            {
                int separatorPos = revision.indexOf (':');
                // Only a colon after the first character splits the line, so a leading ':' is
                // kept. Nothing is trimmed: "rev:1234" gives "1234", but "Revision: 1234" gives "
                // 1234" with the space.
                if (separatorPos > 0)
                    revision = revision.substring (separatorPos + 1);
            }
        }
        catch (Exception exc)
        {
            System.out.println ("Could not read application revsision from file: " + revisionFile + ". Cause:");
            exc.printStackTrace ();
        }
        
        return revision;
    }
    
    
    public Date getDate (String key)
    {
        return ((Date) get (key));
    }
    
    
    /** creates a language resource for a string key
     * @param resourceKey resource key
     */
    public LanguageResource createStringLanguageResource (String resourceKey)
    {
        LanguageResource languageResource = new LanguageResource ();
        boolean hadResources = false;
        
        // copying all localized resource values
        for (Tuple <String, String> language : availableLanguages)
        {
            // loading the resource file
            String localizedResources = "com/garnelor/kross/core/MessageBundle_" + language._1 + ".properties";
            
            InputStream inputStream = Configuration.class.getClassLoader ().getResourceAsStream (localizedResources);
            final PropertyResourceBundle localizedResourceBundle;
            try
            {
                localizedResourceBundle = new PropertyResourceBundle (inputStream);
            }
            catch (Exception exc)
            {
                // The finally block still closes the stream before the loop continues. A language
                // without a bundle file is simply skipped.
                continue;
            }
            finally
            {
                if (inputStream != null)
                    try
                    {
                        inputStream.close ();
                    }
                    catch (IOException exc)
                    { /* ignored on purpose */ }
            }
            
            if (localizedResourceBundle.containsKey (resourceKey))
            {
                languageResource.putResource (language._1, localizedResourceBundle.getString (resourceKey));
                hadResources = true;
            }
        }
        
        
        // using the default resource bundle as a fall-back
        String defaultResources = "com/garnelor/kross/core/MessageBundle.properties";
        
        InputStream inputStream = Configuration.class.getClassLoader ().getResourceAsStream (defaultResources);
        
        PropertyResourceBundle defaultResourceBundle = null;
        try
        {
            // Unlike getDefaultResourceBundle, a missing default file is ignored here without
            // logging.
            defaultResourceBundle = new PropertyResourceBundle (inputStream);
        }
        catch (Exception exc)
        {
            // ignored on purpose
        }
        finally
        {
            if (inputStream != null)
                try
                {
                    inputStream.close ();
                }
                catch (IOException exc)
                { /* ignored on purpose */ }
        }
        
        if (defaultResourceBundle != null && defaultResourceBundle.containsKey (resourceKey))
        {
            // The default bundle's text is stored under the tag "default", next to the language
            // codes.
            languageResource.putResource ("default", defaultResourceBundle.getString (resourceKey));
            hadResources = true;
        }
        
        
        // in case none of the available languages contained a resource for the key ...
        if (!hadResources)
            throw new IllegalArgumentException ("no value in message bundles for resource key '" + resourceKey + "'");
        
        
        // now hooking this up to the language events
        addLanguageChangeListener (new LanguageChangeListener ()
        {
            public void onLanguageChanged (String newLanguage)
            {
                languageResource.onMessage (newLanguage);
            }
        });
        // The resource is registered as a language listener on this configuration. It stays
        // referenced here until it is removed.
        languageResource.onMessage (getString (localization.language));
        
        
        return languageResource;
    }
    
    /** creates a language resource for a string formed by combining strings from resource keys. the {@code format} uses {@code ${n}} for replacing format argument {@code n} with the language resource for {@code resourceKeys[n]}
     * @param resourceKeys resource keys
     * @param format format with place holders
     * @return localized string combiner
     */
    public LanguageResource createCombinedStringLanguageResource (List <String> resourceKeys, String format)
    {
        // first getting all resource bundles to use during the string combining process
        List <Tuple <String, PropertyResourceBundle> > resourceBundles = new ArrayList <Tuple <String, PropertyResourceBundle> > ();
        
        // loading the resource bundles of the available languages
        for (Tuple <String, String> language : availableLanguages)
        {
            // loading the resource file
            String localizedResources = "com/garnelor/kross/core/MessageBundle_" + language._1 + ".properties";
            
            InputStream inputStream = Configuration.class.getClassLoader ().getResourceAsStream (localizedResources);
            final PropertyResourceBundle localizedResourceBundle;
            try
            {
                localizedResourceBundle = new PropertyResourceBundle (inputStream);
            }
            catch (Exception exc)
            {
                continue;
            }
            finally
            {
                if (inputStream != null)
                    try
                    {
                        inputStream.close ();
                    }
                    catch (IOException exc)
                    { /* ignored on purpose */ }
            }
            
            if (localizedResourceBundle != null)
                resourceBundles.add (new Tuple <String, PropertyResourceBundle> (language._1, localizedResourceBundle));
        }
        
        
        // using the default resource bundle as a fall-back
        String defaultResources = "com/garnelor/kross/core/MessageBundle.properties";
        
        InputStream inputStream = Configuration.class.getClassLoader ().getResourceAsStream (defaultResources);
        
        PropertyResourceBundle defaultResourceBundle = null;
        try
        {
            defaultResourceBundle = new PropertyResourceBundle (inputStream);
        }
        catch (Exception exc)
        {
            // ignored on purpose
        }
        finally
        {
            if (inputStream != null)
                try
                {
                    inputStream.close ();
                }
                catch (IOException exc)
                { /* ignored on purpose */ }
        }
        
        if (defaultResourceBundle != null)
            resourceBundles.add (new Tuple <String, PropertyResourceBundle> ("default", defaultResourceBundle));
        
        
        // now getting all resources for the key set, in all available languages
        List <LanguageResource> translatedKeys = new ArrayList <LanguageResource> ();
        
        // so for each of the resource keys we'll need to provide a language resource with all available translations
        for (String resourceKey : resourceKeys)
        {
            boolean hadResources = false;
            LanguageResource languageResource = new LanguageResource ();
            
            // Each key is looked up in every loaded bundle. A key absent from all of them aborts
            // the whole combination with an exception.
            for (Tuple <String, PropertyResourceBundle> tuple : resourceBundles)
            {
                if (tuple._2.containsKey (resourceKey))
                {
                    languageResource.putResource (tuple._1, tuple._2.getString (resourceKey));
                    hadResources = true;
                }
            }
            
            // in case none of the available languages contained a resource for the key ...
            if (!hadResources)
                throw new IllegalArgumentException ("no value in message bundles for resource key '" + resourceKey + "'");
            
            translatedKeys.add (languageResource);
        }
        
        
        // now we can generate the combined resource, by replacing the place holders in format with the translated resource keys
        LanguageResource combinedLanguageResource = new LanguageResource ();
        
        // so we iterate through all resource bundles and see if any of the translated keys are available for them
        for (Tuple <String, PropertyResourceBundle> tuple : resourceBundles)
        {
            // this is where we start replacing all place holders ${n} ...
            String combinedKeys = format;
            
            // so that later on, we can skip setting the map when we never found any of those 
            boolean hadReplacements = false;
            
            // ... going through all translated resource keys
            for (int keyIdx = 0; keyIdx < translatedKeys.size (); ++keyIdx)
            {
                LanguageResource languageResource = translatedKeys.get (keyIdx);
                
                // note that we are not using a fall-back here
                String resource = (String) languageResource.getResource (tuple._1, false);
                if (resource != null)
                {
                    hadReplacements = true;
                    
                    // replacing the token ${n} with the translated resource string
                    combinedKeys = combinedKeys.replace ("${" + keyIdx + "}", resource);
                }
            }
            
            
            // in case we've found at least one translation, this gets to be the resource for this set
            if (hadReplacements)
                combinedLanguageResource.putResource (tuple._1, combinedKeys);
        }
        
        
        // now hooking this up to the language events
        addLanguageChangeListener (new LanguageChangeListener ()
        {
            public void onLanguageChanged (String newLanguage)
            {
                combinedLanguageResource.onMessage (newLanguage);
            }
        });
        combinedLanguageResource.onMessage (getString (localization.language));
        
        
        return combinedLanguageResource;
    }
    
    
    /** creates a config file name for the current application (based on the user's home directory)
     * @return full name of the configuration file
     */
    protected String getConfigFileLocation ()
    {
        // ensuring that we have a terminal slash/backslash on the user home directory
        String userHomePropertyName = "user.home";
        
        // Appends a separator only if user.home lacks one. Example: "/home/user" gives
        // "/home/user/<application name>.properties".
        return (System.getProperty (userHomePropertyName).endsWith (File.separator) ? System.getProperty (userHomePropertyName) : System.getProperty (userHomePropertyName) + File.separator) + PrivateLabelConstants.APPLICATION_NAME.getCurrentResource () + ".properties";
    }
    
    /**
     * writes the saved configuration values to the configuration file
     * @throws StatusException if the save process fails
     */
    public void storeConfigValues () throws StatusException
    {
        String configLocation = getConfigFileLocation ();
        logger.debug ("storing configuration to '" + configLocation + "'");
        
        // Opening the stream truncates an existing file before any value is read.
        try (OutputStream configStore = new FileOutputStream (configLocation))
        {
            
            Properties toStore = new Properties ();
            
            toStore.put (localization.language, getString (localization.language));
            
            // update directory may not necessarily be set, so testing if it's not null
            URL url = getURL (application.updateDirectoryURL);
            if (url != null)
                toStore.put (application.updateDirectoryURL, url.toString ());
            
            // The update frequency, the triple-flow flag and the debug flag must be set here,
            // because toString is called on them directly.
            toStore.put (application.updateFrequency, getUpdateFrequency (application.updateFrequency).toString ());
            
            // update date may not necessarily be set, so testing if it's not null
            Long updateDate = getLong (application.updateDate);
            if (updateDate != null)
                toStore.put (application.updateDate, updateDate.toString ());
            
            toStore.put (layout.pageFluid.tripleFlowInput, getBoolean (layout.pageFluid.tripleFlowInput).toString ());
            toStore.put (layout.general.listStyle, getString (layout.general.listStyle));            
            toStore.put (layout.general.toolbarStyle, getString (layout.general.toolbarStyle));
            toStore.put (application.isDebugEnabled, getBoolean (application.isDebugEnabled).toString ());
            
            // Only the keys put above are persisted. Window sizes, column widths and the other
            // layout values always come from the defaults. Properties.store also writes a date
            // line after the comment header.
            toStore.store (configStore, "language, update URL, update frequency, and update date");
            
            configStore.close ();
        }
        catch (IOException exc)
        {
            logger.error ("could not save configuration to '" + configLocation + "'", exc);
            
            throw new StatusException (new WrappedExceptionStatus (exc, "configuration.save.error").addParameter ("fileName", configLocation));
        }
    }
    
    /**
     * reads the configuration file and sets the stored values; if there is no configuration file, the defaults are set and stored
     * @throws StatusException if any of the configurations could not load.
     */
    public void loadConfigValues () throws StatusException
    {
        List <Status> loadingExceptions = new ArrayList <Status> ();
        
        String configLocation = getConfigFileLocation ();

        String updateURLAddress = null;
        String updateFrequencyKey = null;
        String updateDateMillis = null;
        
        logger.debug ("loading configuration from '" + configLocation + "'");

        try (InputStream configStore = new FileInputStream (configLocation))
        {
            
            Properties fromStore = new Properties ();
            
            fromStore.load (configStore);
            
            
            // language can only be set if it is known to be acceptable
            String languageFromStore = fromStore.getProperty (localization.language);
            
            boolean isLanguageAcceptable = false;
            for (Tuple <String, String> language : availableLanguages)
                isLanguageAcceptable = isLanguageAcceptable || (language._1.equals (languageFromStore));
            
            if (isLanguageAcceptable)
            {
                // a valid language is in the configuration file; this language is used for all language-dependent output below
                set (localization.language, languageFromStore);
            }
            else
            {
                logger.error ("loadConfigValues : unacceptable language " + languageFromStore);
                
                // An unknown or missing language is recorded, and loading continues with the other
                // values. All collected errors are thrown together at the end.
                loadingExceptions.add (new MessageStatus ("pageSettings.language.error").addParameter ("language", languageFromStore));
            }
            
            
            
            
            // the update URL is always the default one; if it doesn't parse, no error will be generated; rather, the URL field will be set to null
            updateURLAddress = "http://updates.example/update";
                
            if (!updateURLAddress.endsWith ("/"))
                updateURLAddress += "/";
            
            URL updateURL;
            try
            {
                updateURL = new URL (updateURLAddress);
            }
            catch (MalformedURLException exc)
            {
                logger.error ("the default update URL 'http://updates.example/update' is invalid; setting to null", exc);
                
                updateURL = null;
            }            
            // set compares the old and new value with URL.equals. Per the JDK, this may resolve
            // host names.
            set (application.updateDirectoryURL, updateURL);
            
            
            // parsing the update frequency
            updateFrequencyKey = fromStore.getProperty (application.updateFrequency);
            
            UpdateFrequency updateFrequency = null;
            try
            {
                // valueOf throws for a missing key (null) as well as for an unknown name. Both
                // cases end in the error branch below.
                updateFrequency = UpdateFrequency.valueOf (updateFrequencyKey);
            }
            catch (Exception exc)
            {
                logger.warn ("could not parse '" + updateFrequencyKey + "' to an update frequency");
                // ignored
            }
            
            if (updateFrequency != null)
                set (application.updateFrequency, updateFrequency);
            else
            {
                logger.error ("loadConfigValues : invalid frequency key " + updateFrequencyKey);
                
                loadingExceptions.add (new MessageStatus ("update.frequency.error").addParameter ("frequency", updateFrequencyKey));
            }
            
            
            // parsing the update time (in milliseconds)
            updateDateMillis = fromStore.getProperty (application.updateDate);
            
            try
            {
                // A missing entry makes Long.valueOf throw NumberFormatException, so an absent
                // update date also falls back to zero.
                Long updateDate = Long.valueOf (updateDateMillis);
                
                set (application.updateDate, updateDate);
            }
            catch (Exception e)
            {
                // an unparsable update time falls back to zero
                logger.warn ("invalid update time in milliseconds " + updateDateMillis + ", setting to zero");
                
                set (application.updateDate, new Long (0));
            }
            
            String val = fromStore.getProperty (layout.pageFluid.tripleFlowInput);
            if (val!=null)
                set (layout.pageFluid.tripleFlowInput, val.equalsIgnoreCase ("false") ? Boolean.FALSE : Boolean.TRUE);
            
            val = fromStore.getProperty (layout.general.listStyle);            
            if (val!=null)
                set (layout.general.listStyle, val);
            
            val = fromStore.getProperty (layout.general.toolbarStyle);
            if (val!=null)
                set (layout.general.toolbarStyle, val);
            
            val = fromStore.getProperty (application.isDebugEnabled);
            // Only "true" switches debug mode on. A stored "false" leaves the current value
            // unchanged instead of resetting it.
            if (val!=null && val.toLowerCase ().equals ("true"))
                set (application.isDebugEnabled, true);
            configStore.close ();
        }
        catch (FileNotFoundException exc)
        {
            logger.warn ("could not find configuration file '" + configLocation + "'. assumind default values");
            
            // no stored configuration: use the defaults and store them
            setDefaultValues ();
            // setDefaultValues writes with put, not set, so language listeners are not told if the
            // language drops back to "en". A StatusException from storing propagates directly,
            // without the collected load errors.
            storeConfigValues ();
        }
        catch (IOException exc)
        {
            // Any read failure, including one from Properties.load, lands here. Values already
            // applied before the failure stay in effect.
            logger.error ("loadConfigValues : failure " + configLocation, exc);
            // the read failure is reported with the other loading errors below
            loadingExceptions.add (new MessageStatus ("configuration.load.error").addParameter ("source", configLocation));            
        }

        
        // if there were any errors parsing the user prefs, composing the status and throwing it as a StatusException
        if (loadingExceptions.size () != 0)
        {
            // Every problem found during the load is reported in a single StatusException, and
            // only after the whole file has been processed.
            StatusException statusException = new StatusException (loadingExceptions);
            logger.error ("loadConfigValues " + loadingExceptions.size () + " errors", statusException);
            throw statusException;
        }
    }
    
    /**
     * compares the two parameterized versions part by part, as strings
     * @param v1 first version
     * @param v2 second version
     * @return zero: the versions are identical. negative: v1 is older than v2. positive: v1 is newer than v2
     */
    public static int compareVersions (String v1, String v2)
    {
        // Both versions must be non-null.
        if (v1.equals (v2))
            return 0;
        
        // Parts are split at dots and spaces. Example: "1.3P build 12" gives "1", "3P", "build",
        // "12".
        String[] v1Parts = v1.split ("[\\. ]");
        String[] v2Parts = v2.split ("[\\. ]");
        
        for (int partIdx = 0; partIdx < v1Parts.length && partIdx < v2Parts.length; ++partIdx)
        {
            // if the parts, such as the version digits, do not match, returning their mutual relation
            int comparison = v1Parts[partIdx].compareTo (v2Parts[partIdx]);
            // Parts compare as strings, so "12" sorts before "9". The result is the compareTo
            // difference, not just -1 or 1.
            if (comparison != 0)
                return comparison;
        }
        
        // With an equal common prefix, the version with more parts is newer: "1.3" against "1.3.1"
        // gives -1.
        if (v1Parts.length > v2Parts.length)
            return 1;
        else if (v1Parts.length < v2Parts.length)
            return -1;
        else
            return 0;
    }   
}
