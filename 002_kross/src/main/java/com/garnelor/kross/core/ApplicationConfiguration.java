package com.garnelor.kross.core;

import com.garnelor.kross.core.status.ResourceMessage;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.types.UpdateFrequency;
import com.garnelor.kross.core.util.AnchorPair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigInteger;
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

/**
 * Wrapper for application configuration details, like language and update directory.
 */
public class ApplicationConfiguration implements Serializable {
	/**
	 * Instance field, not static, so every configuration holds its own logger reference.
	 */
	private final Logger logger = LoggerFactory.getLogger(ApplicationConfiguration.class);
	private String revision = null;

	/**
	 * Default list of supported languages
	 */
	public static final List<AnchorPair<String, String>> languages;
	static {
		// Only these language codes are accepted by loadConfiguration, and getResource and
		// getResources read one bundle per entry, e.g. "MessageBundle_de.properties".
		languages = new ArrayList<AnchorPair<String, String>>();
		languages.add(new AnchorPair<String, String>("en", "English"));
		languages.add(new AnchorPair<String, String>("de", "Deutsch"));
	}
	private Map<String, Object> settings;
	private List<MessageListener> listeners;

	/**
	 * Default constructor. Loads the default settings.
	 */
	public ApplicationConfiguration() {
		settings = new HashMap<String, Object>();
		listeners = new ArrayList<MessageListener>();
		// Defaults must be in place before the listener is registered, because registration can
		// add to the listeners list and may read settings.
		loadDefaults();
		registerListener(this, ApplicationDefaults.defaultLanguageResource);
	}

	private void loadDefaults() {
		// Clearing first lets loadConfiguration call this again after a missing file without
		// leaving earlier values behind.
		settings.clear();

		// localization
		settings.put(LocalizationKeys.LANGUAGE, "en");
		// The language is stored first because the locale is built by reading it back.
		Locale locale = new Locale(getString(LocalizationKeys.LANGUAGE));

		// update
		try {
			String url = "http://updates.example/KROSS/update";
			// A trailing slash makes the stored URL name a directory, e.g. ".../KROSS/update/".
			if (!url.endsWith("/")) {
				url += "/";
			}
			settings.put(ApplicationKeys.UPDATE_DIRECTORY_URL, new URL(url));
		} catch (MalformedURLException e) {
			logger.error("the default update URL 'http://updates.example/KROSS/update' is invalid; setting to null", e);
			settings.put(ApplicationKeys.UPDATE_DIRECTORY_URL, null);
		}
		settings.put(ApplicationKeys.UPDATE_FREQUENCY, ApplicationDefaults.updateFrequency);
		// Epoch milliseconds; 0 is also what loadConfiguration stores when the saved value is
		// missing or unparsable.
		settings.put(ApplicationKeys.UPDATE_DATE, new Long(0));

		// update file access
		settings.put(ApplicationKeys.UPDATE_LOCK_TIMEOUT, new Integer(1000));


		// Both '.' and ',' are stored whatever the language; only the output separator below
		// follows the locale.
		settings.put(LocalizationKeys.INPUT_DECIMAL_SEPARATORS, ".,");
		settings.put(LocalizationKeys.DECIMAL_SEPARATOR, DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
		settings.put(LocalizationKeys.DATE_FORMAT, DateFormat.getDateInstance(DateFormat.MEDIUM, locale));
		settings.put(LocalizationKeys.TIME_FORMAT, DateFormat.getTimeInstance(DateFormat.MEDIUM, locale));
		NumberFormat numberFormat = NumberFormat.getInstance(locale);
		// Without grouping, 1234.5 formats as "1234.5" rather than "1,234.5" for "en".
		numberFormat.setGroupingUsed(false);
		settings.put(LocalizationKeys.NUMBER_FORMAT, numberFormat);

		// style
		settings.put(GeneralKeys.TOOLBAR_STYLE, "large");
		settings.put(GeneralKeys.LIST_STYLE, "icon");
		settings.put(GeneralKeys.SHOW_PROJECT_BAR, Boolean.FALSE);
		settings.put(GeneralKeys.SHOW_APPLICATION_MENU, Boolean.TRUE);
		
		// layout
		settings.put(PageFluidKeys.VALUE_WIDTH, 80);
		settings.put(PageFluidKeys.UNIT_WIDTH, 60);
		settings.put(PageFluidKeys.REFERENCE_WIDTH, 60);
		settings.put(PageFluidKeys.CHAIN_WIDTH, 30);
		settings.put(PageFluidKeys.HOR_SPACING, 4);
		settings.put(PageFluidKeys.TRIPLE_FLOW, Boolean.FALSE);
		
		settings.put(GeneralKeys.APPLICATION_WIDTH, 1020);
		settings.put(GeneralKeys.APPLICATION_HEIGHT, 680);
		settings.put(GeneralKeys.APPLICATION_MIN_WIDTH, 600);
		settings.put(GeneralKeys.APPLICATION_MIN_HEIGHT, 400);
		settings.put(ApplicationKeys.IS_DEBUG_ENABLED, Boolean.FALSE);
		settings.put(GeneralKeys.VERTICAL_SCROLL_SPEED, 120);
		settings.put(DebuggingKeys.SHOW_ALL_RESULT_POINTS, Boolean.FALSE);

	}

	/**
	 * set a preference
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public final void setValue(String key, Object value) {
		Object oldValue = settings.get(key);
		// The value is stored even when no change is reported.
		settings.put(key, value);

		// Inform listeners if the preference has changed.
		if (value == null) {
			if (oldValue == null)
				return; // changing from "null" to "null" has no effect
		} else {
			if (value.equals(oldValue))
				return; // not really a change
		}

		// Only a language change refreshes the derived formats and notifies listeners. Formats are
		// rebuilt first so listeners already see them, e.g. ',' as separator for "de".
		if (key.equals(LocalizationKeys.LANGUAGE)) {
			Locale locale = new Locale((String)value);
			settings.put(LocalizationKeys.INPUT_DECIMAL_SEPARATORS, ".,");
			settings.put(LocalizationKeys.DECIMAL_SEPARATOR, DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
			settings.put(LocalizationKeys.DATE_FORMAT, DateFormat.getDateInstance(DateFormat.MEDIUM, locale));
			settings.put(LocalizationKeys.TIME_FORMAT, DateFormat.getTimeInstance(DateFormat.MEDIUM, locale));
			NumberFormat numberFormat = NumberFormat.getInstance(locale);
			numberFormat.setGroupingUsed(false);
			settings.put(LocalizationKeys.NUMBER_FORMAT, numberFormat);

			// Listeners are notified over a copy, so a listener may register further listeners (as
			// getResource does) without breaking the loop.
			List<MessageListener> listenersCopy = new ArrayList<MessageListener>();
			synchronized (this) {
				listenersCopy.addAll(listeners);
			}
			for (MessageListener messageListener : listenersCopy) {
				messageListener.onMessage((String)value);
				
			}
		}
	}

	private Object getValue(String key) {
		if (key == null) 
			return null;
		
		// Version keys are computed here and never read from settings, so setValue on them has no
		// effect on reads.
		if (key.equals(ApplicationKeys.VERSION)) {
			return "1.3";
		}
		if (key.equals(ApplicationKeys.BUILD_NUMBER)) {
			// The revision file is read on first use and the result cached.
			if (revision == null)
				revision = readRevision();
			return revision;
		}
		if (key.equals(ApplicationKeys.COMPLETE_VERSION)) {
			// e.g. "1.3P build 1234".
			return "1.3P build " + getValue(ApplicationKeys.BUILD_NUMBER);
		}
				
		return settings.get(key);
	}

	/**
	 * get a character
	 * 
	 * @param key character key
	 * @return the character
	 */
	public final Character getCharacter(String key) {
		return (Character) getValue(key);
	}

	/**
	 * get a date format
	 * 
	 * @param key date format key
	 * @return the date format
	 */
	public final DateFormat getDateFormat(String key) {
		return (DateFormat) getValue(key);
	}

	/**
	 * get a number format
	 * 
	 * @param key number format key
	 * @return the number format
	 */
	public final NumberFormat getNumberFormat(String key) {
		return (NumberFormat) getValue(key);
	}

	/**
	 * get an update frequency
	 * 
	 * @param key frequency key
	 * @return update frequency
	 */
	public final UpdateFrequency getUpdateFrequency(String key) {
		return (UpdateFrequency) getValue(key);
	}

	/**
	 * get an update URL
	 * 
	 * @param key the URL key
	 * @return the update URL
	 */
	public final URL getUpdateUrl(String key) {
		return (URL) getValue(key);
	}

	/**
	 * register message listener
	 * 
	 * @param listener Listener for localization.
	 */
	public final synchronized void addListener(MessageListener listener) {
		// The same listener registered again is ignored, so it is notified only once; equal but
		// distinct listeners (resources with the same texts) are each kept. Sizing threads
		// register their result texts here too, hence synchronized.
		for (MessageListener registered : listeners) {
			if (registered == listener) {
				return;
			}
		}
		listeners.add(listener);
	}

	/**
	 * get the message bundle
	 * 
	 * @return the message bundle
	 */
	public final ResourceBundle getMessageBundle() {
		String language = getString(LocalizationKeys.LANGUAGE);
		String bundleName = "com/garnelor/kross/core/MessageBundle_"
				+ language + ".properties";
		// The base "MessageBundle.properties" is loaded first and becomes the parent of the
		// language bundle, so keys missing there fall back to the base text.
		ResourceBundle theValue = null;
		InputStream is = getClass().getClassLoader().getResourceAsStream(
				"com/garnelor/kross/core/MessageBundle.properties");
		PropertyResourceBundle preMessages = null;
		try {
			preMessages = new PropertyResourceBundle(is);
		} catch (Exception e) {
			logger.error("could not find default resources", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		is = getClass().getClassLoader().getResourceAsStream(bundleName);
		if (is != null) {
			try {
				theValue = new LocalizedResourceBundle(this, is, preMessages);
			} catch (Exception e) {
				logger.warn("could not find localized resources for language '"
						+ language + "'", e);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		} else {
			// No warning for "en", where the base bundle alone is accepted.
			if (!language.equals("en")) {
				logger.warn("could not find localized resources for language '"
						+ language + "'");
			}
		}

		// Falls back to the base bundle when the language bundle is absent or fails to load; null
		// when neither loads.
		return theValue == null ? preMessages : theValue;
	}

	/**
	 * register a configuration listener for multiple purposes
	 * 
	 * @param config application configuration
	 * @param listener event-listener
	 */
	public static void registerListener(ApplicationConfiguration config,
			Object listener) {
		// A listener may implement both interfaces, in which case it is applied and then
		// registered.
		if (config == null || listener == null) return;

		if (listener instanceof ConfigurationListener) {
			((ConfigurationListener) listener).applyTo(config);
		}

		if (listener instanceof MessageListener) {
			config.addListener((MessageListener) listener);
		}
	}

	/**
	 * get value for boolean key
	 * 
	 * @param key boolean key
	 * @return boolean object
	 */
	public final Boolean getBoolean(String key) {
		return (Boolean) getValue(key);
	}

	/**
	 * get value for boolean key
	 * 
	 * @param key boolean key
	 * @param defaultValue not used; false is returned if the boolean is null
	 * @return boolean value
	 */
	public final boolean getBooleanOrDefault(String key, boolean defaultValue) {
		Boolean o = getBoolean(key);
		return o == null ? false : o.booleanValue();
	}

	/**
	 * get boolean flag for key
	 * 
	 * @param key boolean key
	 * @return boolean value
	 */
	public final boolean getFlag(String key) {
		return getBooleanOrDefault(key, false);
	}

	/**
	 * get localized text for enum value
	 * 
	 * @param messages resource bundle
	 * @param enumeration enum
	 * @return localized text
	 */
	public static String getEnumText(ResourceBundle messages, Enum enumeration) {
		String key = enumeration.getClass().getSimpleName();
		// insert _ before capitals if more than one (HTTPSServer)
		key = key
				.replaceAll(
						String.format("%s|%s|%s", "(?<=[A-Z])(?=[A-Z][a-z])",
								"(?<=[^A-Z])(?=[A-Z])",
								"(?<=[A-Za-z])(?=[^A-Za-z])"), "_");
		// A missing key makes ResourceBundle.getString throw MissingResourceException.
		return messages.getString(key.toLowerCase() + "."
				+ enumeration.toString());
	}

	/**
	 * get an integer
	 * 
	 * @param key integer key
	 * @return the integer
	 */
	public final Integer getInteger(String key) {
		return (Integer) getValue(key);
	}

	/**
	 * get a string
	 * 
	 * @param key the string key
	 * @return the string
	 */
	public final String getString(String key) {
		return (String) getValue(key);
	}

	/**
	 * get a long
	 * 
	 * @param key long key
	 * @return the long
	 */
	public final Long getLong(String key) {
		return (Long) getValue(key);
	}
	
	private static String readRevision() {
		String revision = "0";
		String rawRevisionFileName = "revision.txt";
		BufferedReader rdr = null;
		try {
            ClassLoader loader = ApplicationConfiguration.class.getClassLoader();
            InputStream in = loader.getResourceAsStream(rawRevisionFileName);
            rdr = new BufferedReader(new InputStreamReader(in));
            // Only the first line is used; text up to the first ':' is dropped, e.g. "rev:1234"
            // gives "1234", while ":12" stays as is because the index must be above 0.
            revision = rdr.readLine();
            if (revision != null) {
            	int splitIndex = revision.indexOf(':');
            	if (splitIndex > 0) {
            		revision = revision.substring(splitIndex+1);
            	}
            }
        } catch (Exception ex) {
        	// Any failure while opening or reading leaves the result at "0".
        	System.out.println("Could not read application revsision from file: " + rawRevisionFileName + ". Cause:");
        	ex.printStackTrace();
        } finally {
        	if (rdr != null) {
        		try {
        			rdr.close();
        		} catch (IOException e) {
        			// ignore
        		}
        	}
        }
		return revision;
	}

	/**
	 * get a date
	 * 
	 * @param key the date key
	 * @return the date
	 */
	public final Date getDate(String key) {
		return (Date) getValue(key);
	}

	/**
	 * @param key resource key
	 * @return localized resources, including the artificial language "default" if the default bundle has the key.
	 */
	public final LanguageResource getResource(String key) {
		// Values are keyed by language code plus "default" for the base bundle; a key found in
		// none of them is an IllegalArgumentException.
		LanguageResource languageResource = new LanguageResource();
		boolean found = false;
		// collect the language resources from the resource bundles
		for (AnchorPair<String,String> language : languages) {
			String bundleName = "com/garnelor/kross/core/MessageBundle_"
					+ language.first + ".properties";
			InputStream is = ApplicationConfiguration.class
					.getClassLoader().getResourceAsStream(bundleName);
			PropertyResourceBundle bundle = null;
			try {
				if (is != null) {
					bundle = new PropertyResourceBundle(is);
				}
			} catch (Exception e) {
				// empty
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			if (bundle != null && bundle.containsKey(key)) {
				languageResource.putResource(language.first,
						bundle.getString(key));
				found = true;
			}
		}
		InputStream is = ApplicationConfiguration.class.getClassLoader()
				.getResourceAsStream(
						"com/garnelor/kross/core/MessageBundle.properties");
		PropertyResourceBundle bundle = null;
		try {
			bundle = new PropertyResourceBundle(is);
		} catch (Exception e) {
			// empty
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		if (bundle != null && bundle.containsKey(key)) {
			languageResource.putResource("default", bundle.getString(key));
			found = true;
		}
		if (!found) {
			throw new IllegalArgumentException(
					"no value in message bundles for resource key '" + key + "'");
		}

		// register for language changes and return the resource
		addListener(languageResource);
		languageResource.applyTo(this);
		return languageResource;
	}

	/**
	 * combine the language resources of several keys using a template
	 * 
	 * @param keys the keys to be combined
	 * @param template template for combination of resources
	 * @return resource object
	 */
	public final LanguageResource getResources(List<String> keys, String template) {
		// Bundles that fail to load are left out, so a language with no bundle gets no entry in
		// the result.
		List<AnchorPair<String,PropertyResourceBundle>> bundles = new ArrayList<AnchorPair<String,PropertyResourceBundle>>();
		for (AnchorPair<String,String> language : languages) {
			String bundleName = "com/garnelor/kross/core/MessageBundle_"
					+ language.first + ".properties";
			InputStream is = ApplicationConfiguration.class
					.getClassLoader().getResourceAsStream(bundleName);
			PropertyResourceBundle bundle = null;
			try {
				if (is != null) {
					bundle = new PropertyResourceBundle(is);
				}
			} catch (Exception e) {
				// empty
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			if (bundle != null) {
				bundles.add(new AnchorPair<String,PropertyResourceBundle>(language.first, bundle));
			}
		}
		InputStream is = ApplicationConfiguration.class.getClassLoader()
				.getResourceAsStream(
						"com/garnelor/kross/core/MessageBundle.properties");
		PropertyResourceBundle bundle = null;
		try {
			bundle = new PropertyResourceBundle(is);
		} catch (Exception e) {
			// empty
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		if (bundle != null) {
			bundles.add(new AnchorPair<String,PropertyResourceBundle>("default", bundle));
		}

		List<LanguageResource> resources = new ArrayList<LanguageResource>();
		// Every key must exist in at least one bundle, otherwise nothing is returned and
		// IllegalArgumentException is thrown.
		for (String key : keys) {
			boolean found = false;
			LanguageResource languageResource = new LanguageResource();
			for (AnchorPair<String,PropertyResourceBundle> entry : bundles) {
				if (entry.second.containsKey(key)) {
					languageResource.putResource(entry.first,
							entry.second.getString(key));
					found = true;
				}
			}
			if (found) {
				resources.add(languageResource);
			} else {
				throw new IllegalArgumentException(
						"no value in message bundles for resource key '" + key + "'");
			}
		}
		// Placeholders are numbered by key position, e.g. keys ["a","b"] and template "${0}: ${1}"
		// become "Volume: Flow". A placeholder whose key has no text in a language stays literal
		// there. A language is left out when none of the keys has text in it; an empty key list
		// yields no entries.
		LanguageResource languageResource = new LanguageResource();
		for (AnchorPair<String,PropertyResourceBundle> entry : bundles) {
			String resultValue = template;
			boolean found = false;
			for (int i = 0; i < resources.size(); i++) {
				LanguageResource res = resources.get(i);
				String value = (String) res.getResource(entry.first, false);
				if (value != null) {
					found = true;
					resultValue = resultValue.replace("${" + i + "}", value);
				}
			}
			if (found) {
				languageResource.putResource(entry.first, resultValue);
			}
		}

		// register for language changes and return the resource
		addListener(languageResource);
		languageResource.applyTo(this);
		return languageResource;
	}

	private static String getConfigFilePath() {
		// Avoids a doubled separator when user.home already ends with one; the file name is the
		// current resource of ApplicationDefaults.defaultLanguageResource plus ".properties".
		return (System.getProperty("user.home").endsWith(File.separator) ? System.getProperty("user.home") : System.getProperty("user.home") + File.separator)
				+ (String)ApplicationDefaults.defaultLanguageResource.getCurrentResource() + ".properties";
	}
	
	/**
	 * saves configuration values to file using the java properties file format
	 */
	public final void saveConfiguration() {
		final String fileName = getConfigFilePath();
		logger.debug("storing configuration to '" + fileName + "'");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			Properties properties = new Properties();
			// Properties rejects null values, so language, update frequency, triple flow and the
			// debug flag must be set before saving. Only the keys listed here are persisted.
			properties.put(LocalizationKeys.LANGUAGE, getString(LocalizationKeys.LANGUAGE));

			URL url = getUpdateUrl(ApplicationKeys.UPDATE_DIRECTORY_URL);
			if (url != null) {
				properties.put(ApplicationKeys.UPDATE_DIRECTORY_URL, url.toString());
			}
			properties.put(ApplicationKeys.UPDATE_FREQUENCY, getUpdateFrequency(ApplicationKeys.UPDATE_FREQUENCY).toString());
			Long timeStamp = getLong(ApplicationKeys.UPDATE_DATE);
			if (timeStamp != null) {
				properties.put(ApplicationKeys.UPDATE_DATE, timeStamp.toString());
			}
			
			properties.put(PageFluidKeys.TRIPLE_FLOW, getBoolean(PageFluidKeys.TRIPLE_FLOW).toString());

			properties.put(GeneralKeys.LIST_STYLE, getString(GeneralKeys.LIST_STYLE));
			properties.put(GeneralKeys.TOOLBAR_STYLE, getString(GeneralKeys.TOOLBAR_STYLE));

			properties.put(ApplicationKeys.IS_DEBUG_ENABLED, getBoolean(ApplicationKeys.IS_DEBUG_ENABLED).toString());
			
			properties.store(out, "language, update URL, update frequency, and update date");
			out.close();
		} catch (IOException e) {
			logger.error("could not save configuration to '" + fileName + "'", e);
			// The I/O failure is passed on as a StatusException carrying the file name.
			throw new StatusException(new UnhandledExceptionStatus(e, "configuration.save.error").addMessageParameter("fileName", fileName));
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Loads the configuration values from file using the java properties file format.
	 */
	public final void loadConfiguration() {
		// Errors are collected so every bad value is reported together at the end instead of
		// stopping at the first.
		List messages = new ArrayList();
		final String fileName = getConfigFilePath();
		logger.debug("loading configuration from '" + fileName + "'");
		FileInputStream in = null;
		try {
			in = new FileInputStream(fileName);
			Properties properties = new Properties();
			properties.load(in);

			String aValue = properties.getProperty(LocalizationKeys.LANGUAGE);
			boolean match = false;
			for (AnchorPair<String, String> pair : languages) {
				// Only codes listed in languages are accepted; anything else, including a missing
				// entry, leaves the current language and records an error.
				match = match || pair.first.equals(aValue);
			}
			if (match) {
				setValue(LocalizationKeys.LANGUAGE, aValue);
			} else {
				logger.error("loadConfigValues : unacceptable language " + aValue);
				messages.add(new ResourceMessage("pageSettings.language.error").addMessageParameter("language", aValue));
			}

			URL updateDir = null;
			// The stored update URL is not read; the built-in default is always set.
			String url = "http://updates.example/KROSS/update";
			if (!url.endsWith("/")) {
				url += "/";
			}
			try {
				updateDir = new URL(url);
			} catch (MalformedURLException e) {
				logger.error("the default update URL 'http://updates.example/KROSS/update' is invalid; setting to null", e);
			}
			setValue(ApplicationKeys.UPDATE_DIRECTORY_URL, updateDir);
			String stringValue = properties.getProperty(ApplicationKeys.UPDATE_FREQUENCY);

			UpdateFrequency frequency = null;
			try {
				// A missing entry makes valueOf fail on null, which is caught and reported like an
				// unknown name.
				frequency = UpdateFrequency.valueOf(stringValue);
			} catch (Exception e) {
				logger.warn("could not parse '" + stringValue + "' to an update frequency");
			}
			if (frequency != null) {
				setValue(ApplicationKeys.UPDATE_FREQUENCY, frequency);
			} else {
				logger.error("loadConfigValues : invalid frequency key " + stringValue);
				messages.add(new ResourceMessage("update.frequency.error").addMessageParameter("frequency", stringValue));
			}

			stringValue = properties.getProperty(ApplicationKeys.UPDATE_DATE);
			try {
				Long longValue = Long.valueOf(stringValue);
				setValue(ApplicationKeys.UPDATE_DATE, longValue);
			} catch (Exception e) {
				logger.warn("invalid update time in milliseconds " + stringValue + ", setting to zero");
				setValue(ApplicationKeys.UPDATE_DATE, new Long(0));
			}
			stringValue = properties.getProperty(PageFluidKeys.TRIPLE_FLOW);
			if (stringValue != null) {
				// Anything other than "false", in any case, counts as true.
				setValue(PageFluidKeys.TRIPLE_FLOW, stringValue.equalsIgnoreCase("false") ? Boolean.FALSE : Boolean.TRUE);
			}
			
			stringValue = properties.getProperty(GeneralKeys.LIST_STYLE);
			if (stringValue != null) {
				setValue(GeneralKeys.LIST_STYLE, stringValue);
			}
			stringValue = properties.getProperty(GeneralKeys.TOOLBAR_STYLE);
			if (stringValue != null) {
				setValue(GeneralKeys.TOOLBAR_STYLE, stringValue);
			}

			stringValue = properties.getProperty(ApplicationKeys.IS_DEBUG_ENABLED);
			// The file can only switch debugging on; a stored "false" keeps the current value.
			if (stringValue != null && stringValue.toLowerCase().equals("true")) {
				setValue(ApplicationKeys.IS_DEBUG_ENABLED, Boolean.TRUE);
			}

			in.close();
		} catch (FileNotFoundException e) {
			logger.warn("could not find configuration file '" + fileName + "'. assumind default values");
			// On first run the defaults are written so the next start finds a file; a failing save
			// throws from here.
			loadDefaults();
			saveConfiguration();
		} catch (IOException e) {
			logger.error("loadConfigValues : failure " + fileName, e);
			messages.add(new ResourceMessage("configuration.load.error").addMessageParameter("source", fileName));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		if (messages.size() != 0) {
			StatusException exception = new StatusException(messages);
			logger.error("loadConfigValues " + messages.size() + " errors", exception);
			throw exception;
		}
	}

	/**
	 * compare two revision numbers
	 * 
	 * @param revsion1 1st revision number
	 * @param revsion2 2nd revision number
	 * @return comparison result: negative, zero or positive as the 1st is older, equal or newer;
	 *         whole-number parts compare as numbers, the others as in {@link String#compareTo(String)}
	 */
	public static int compareVersions(String revsion1, String revsion2) {
		if (revsion1.equals(revsion2)) {
			return 0;
		}
		
		// Parts split on '.' or ' '; whole numbers compare as numbers, so "1.9" sorts before "1.10",
		// other parts as strings. With equal leading parts the longer one wins, e.g. "1.3" before "1.3.1".
		String[] parts1 = revsion1.split("[\\. ]");
		String[] parts2 = revsion2.split("[\\. ]");
		int result;
		for (int i = 0; i < parts1.length && i < parts2.length; i++) {
			if (parts1[i].matches("\\d+") && parts2[i].matches("\\d+")) {
				result = new BigInteger(parts1[i]).compareTo(new BigInteger(parts2[i]));
			} else {
				result = parts1[i].compareTo(parts2[i]);
			}
			if (result != 0) {
				return result;
			}
		}
		if (parts1.length > parts2.length) {
			return 1;
		} else if (parts1.length < parts2.length) {
			return -1;
		} else {
			return 0;
		}
	}
}
