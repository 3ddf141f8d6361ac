package com.garnelor.kross.core;

import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A basic language resource holder class. It holds a map of language
 * keys (e.g. "en") and their corresponding values.
 */
public class LanguageResource implements Checker,
                                          ConfigurationListener,
                                          MessageListener,
                                          Serializable {
    
    // --------------------------------------------------------------
    // class variables
    // --------------------------------------------------------------
    
    /**
     * The class level logger.
     */
    private Logger logger = LoggerFactory.getLogger(LanguageResource.class);
    
    /**
     * The map of language keys and their corresponding values.
     */
    private Map resources = new HashMap();
    
    /**
     * The current language key. The {@linkplain #toString()} value refers
     * to the resource of this language.
     */
    private String currentLanguage = null;
    
    // --------------------------------------------------------------
    // class methods
    // --------------------------------------------------------------
    
    /**
     * Puts a resource for the specified language key.
     * 
     * @param language the language key (e.g. "en")
     * @param value the resulting object of this language resource
     */
    public final void putResource(String language,
                                  Object value) {
        // Putting a value for an existing language replaces the earlier one. A null language is a
        // valid HashMap key.
        resources.put(language, value);
    }
    
    /**
     * Returns the resource for the specified language key.
     * 
     * @param language the language key
     * @param useRoot if true and the language was not found, the "root" 
     *                resource with the key "default" (or "en" as fallback) will 
     *                be returned.
     * @return The retrieved object or <code>null</code> if no entry
     *         is found
     */
    public final Object getResource(String language, 
                                    boolean useRoot) {
        // containsKey is used rather than a null check on get. A language explicitly mapped to
        // null therefore returns null and does not fall back.
        if (resources.containsKey(language)) {
            return resources.get(language);
        } else if (!useRoot) {
            return null;
        } else if (resources.containsKey("default")) {
            return resources.get("default");
        } else {
            return resources.get("en");
        }
    }
    
    /**
     * Returns the resource of the current language.
     * 
     * @param useFallback if true and the current resource could not be found,
     *                    the {@linkplain #getResource(String, boolean)} method
     *                    will attempt to use the "default" and "en" resources
     * @return The resource, or <code>null</code> if no entry is found
     */
    public final Object getCurrentResource(boolean useFallback) {
        // When no current language is set, the null key is looked up, and then the fallback
        // applies if it is requested.
        return getResource(currentLanguage, useFallback);
    }
    
    /**
     * Uses the "default"/"en" fallback.
     */
    public final Object getCurrentResource() {
        return getCurrentResource(true);
    }
    
    /**
     * Returns the resource map of this instance.
     * 
     * @return The map of resources
     */
    public final Map getResources() {
        // Returns the internal map itself. Changes made through it change this instance, including
        // its equality and hash.
        return resources;
    }
        
    /**
     * Sets the current language from the given configuration, or clears it
     * if the configuration is <code>null</code>.
     * 
     * @param config the configuration providing the language
     */
    @Override
    public final void applyTo(ApplicationConfiguration config) {
        // A null configuration clears the current language. Lookups then go through the null key
        // and the fallback.
        if (config != null) {
            currentLanguage = config.getString(LocalizationKeys.LANGUAGE);
        } else {
            currentLanguage = null;
        }
    }
    
    /**
     * Sets the current language.
     * 
     * @param language the new current language key
     */
    @Override
    public final void onMessage(String language) {
        // The message text is taken as the new language key.
        currentLanguage = language;
    }
    
    @Override
    public String toString() {
        // Only String resources are returned as text. For any other resource, or none,
        // Object.toString is used, whose hex part comes from the overridden hashCode.
        Object res = getCurrentResource(true);
        if (res != null && res instanceof String) {
            return (String) res;
        }
        return super.toString();
    }
    
    
    /**
     * Writes this instance into the given xml element.
     * 
     * @param root the element to write into
     * @param ownerDocument the document used to create child elements
     */
    public void toXml(Element root, 
                      Document ownerDocument) {
        
        // fromXml verifies this same version value, so both must change together.
        root.setAttribute("version", Long.toString(1L));
        
        String resourceClass = "null";
        if (resources != null && !resources.isEmpty()) {
            // take the first entry with a non-null value to define the resourceClass. all entries
            // must have the same type, which is guaranteed if the object was
            // created via fromXml()
            Iterator it = resources.entrySet().iterator();
            Map.Entry entry = (Map.Entry)it.next();
            while (entry.getValue() == null && it.hasNext()) {
                entry = (Map.Entry)it.next();
            }
            // An empty map, or one with only null values, writes the literal "null", which fromXml
            // reads back as no resource class.
            if (entry.getValue() != null) {
                resourceClass = entry.getValue().getClass().getName();
            }
        }
        root.setAttribute("resourceClass", resourceClass);
        
        // Every entry becomes a "resource" element with "language" and "value" children. These are
        // the names fromXml reads. Keys are cast to String.
        if (resources != null) {
            Map.Entry entry;

            Element resource;
            
            Element language;
            
            Element value;
            Object resourceValue;
            
            for (Iterator it = resources.entrySet().iterator(); 
                    it.hasNext(); ) {
                entry = (Map.Entry) it.next();
                
                resource = ownerDocument.createElement("resource");
                root.appendChild(resource);
                
                // language
                language = ownerDocument.createElement("language");
                resource.appendChild(language);
                language.setTextContent((String)entry.getKey());
                
                // resource
                value = ownerDocument.createElement("value");
                resource.appendChild(value);
                resourceValue = entry.getValue();
                CoreUtils.writeXml(
                    resourceValue, value, ownerDocument, logger
                );
            }
        }
    }
    
    
    /**
     * Basic factory method to create a new {@linkplain LanguageResource} from a given xml element,
     * which must not be {@code null}. The value type is read from the "resourceClass" attribute.
     * If that class cannot be found, a {@linkplain RuntimeException} is thrown.
     * 
     * @param element the xml element to be parsed
     * @return A {@linkplain LanguageResource} filled with element values or <code>null</code> if it was not
     *         properly defined in the xml structure.
     */
    public static LanguageResource fromXml(Element element) {
        Logger logger = LoggerFactory.getLogger(LanguageResource.class);
        // The version is checked before the resource class is resolved.
        CoreUtils.verifyLongAttribute(1L, element, "version", LanguageResource.class);
        
        String attr = element.getAttribute("resourceClass");
        Class<?> resourceClass = null;
        // The literal "null" means no resource class, and null is passed on to the reader.
        if (!attr.equals("null")) {
            try {
                resourceClass = CoreUtils.loadSavedClass(attr);
            } catch (ClassNotFoundException e) {
                logger.error("could not find resource class '" + attr + "'", e);
                // The cause is logged and rethrown, so an unknown class ends parsing instead of
                // yielding a partial result.
                throw new RuntimeException("could not find resource class '" + attr + "'", e);
            }
        }
        return fromXml(element, resourceClass);
    }
    
    /**
     * Creates a new {@linkplain LanguageResource} from a given xml element using the given
     * resource value type.
     * 
     * @param element the xml element to be parsed
     * @param resourceClass the resource values type given by Class
     * @return A {@linkplain LanguageResource} filled with element values or <code>null</code> if the
     *         element is null or has neither children nor attributes.
     */
    public static LanguageResource fromXml(Element element, Class<?> resourceClass) {
        Logger logger = LoggerFactory.getLogger(LanguageResource.class);
        // A null element, or one with neither children nor attributes, returns null before any
        // version check.
        if (element == null || (!(element.hasChildNodes() || element.hasAttributes()))) return null;
        CoreUtils.verifyLongAttribute(1L, element, "version", LanguageResource.class);
        
        LanguageResource result = new LanguageResource();
        
        Element resource = CoreUtils.findChild(element, "resource");
        // Walks sibling "resource" elements in document order. A language that appears twice keeps
        // the value read last.
        while (resource != null) {
            
            Element languageElement = CoreUtils.requireChild(resource, "language");
            String language = CoreUtils.readXml(String.class, languageElement, logger);
                    
            Element valueElement = CoreUtils.requireChild(resource, "value");
            Object value = CoreUtils.readXml(resourceClass, valueElement, logger);
            
            result.resources.put(language, value);
            
            resource = CoreUtils.findNextSibling(resource, "resource");
        }
        
        return result;
    }
    
    

    @Override
    public int hashCode() {
        // Only resources take part in the hash. currentLanguage is left out here as in validate,
        // so instances that differ only in their current language are equal but may print
        // different text.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((resources == null) ? 0 : resources.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return validate(obj, null, false);
    }

    @Override
    public final boolean validate(Object other, Logger logger, boolean showDiff) {
        Logger _logger = logger;
        if (showDiff && _logger == null) {
            _logger = LoggerFactory.getLogger(getClass());
        }
        // Without showDiff no logger is needed and _logger may stay null. Every log call below is
        // guarded by showDiff.
        if (this == other)
            return true;
        if (other == null) {
            if (showDiff)
                _logger.debug("[" + getClass() + "] " + "compared instance is null");
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a LanguageResource.
        // This is checked before the cast below.
        if (!getClass().equals(other.getClass())) {
            if (showDiff)
                _logger.debug("[" + getClass() + "] " + "compared instance is of wrong class [" + other.getClass() + "]");
            return false;
        }
        
        LanguageResource that = (LanguageResource) other;
        
        // ---------------------------------------------
        // resources
        // ---------------------------------------------
        if (resources == null) {
            if (that.resources != null) {
                if (showDiff) {
                    _logger.debug("[" + getClass() + "] " + "field [resources] is null but compared field is not" + " null [" + that.resources + "]");
                }
                return false;
            }
        } else if (that.resources == null) {
            if (showDiff) {
                _logger.debug("[" + getClass() + "] " + "field [resources] is not null" + " [" + resources + "] but compared field is null");
            }
            return false;
        } else if (resources.size() != that.resources.size()) {
            if (showDiff) {
                _logger.debug("[" + getClass() + "] field [resources]" + " maps are not the same size. this=" + resources.size() + ", other=" + that.resources.size());
            }
            return false;
        } else {
            Iterator i = resources.keySet().iterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (!that.resources.containsKey(key)) {
                    if (showDiff)
                        _logger.debug("[" + getClass() + "] " + "field [resources] " + "map-key [" + key + "] is not found in other " + "map");
                    return false;
                }
                Object thisValue = resources.get(key);
                Object thatValue = that.resources.get(key);
                // A key mapped to null matches only a key that is also mapped to null.
                if (thisValue == null) {
                    if (thatValue != null) {
                        if (showDiff) {
                            _logger.debug("[" + getClass() + "] field " + "[resources] map-key [" + key + "] value is null but other value is not null " + "[" + thatValue + "]");
                        }
                        return false;
                    }
                } else {
                    if (thatValue == null) {
                        if (showDiff) {
                            _logger.debug("[" + getClass() + "] field " + "[resources] map-key [" + key + "] value is not null [" + thisValue + "] but " + "other value is null");
                        }
                        return false;
                    } else if (!(thisValue instanceof Checker)) {
                        if (!thisValue.equals(thatValue)) {
                            if (showDiff) {
                                _logger.debug("[" + getClass() + "] " + "field [resources] map-key [" + key + "] values are not equal." + " this=[" + thisValue + "], other=[" + thatValue + "]");
                            }
                            return false;
                        }
                    } else if (!((Checker) thisValue).validate(thatValue, _logger, showDiff)) {
                        if (showDiff) {
                            _logger.debug("[" + getClass() + "] " + "field [resources] map-key [" + key + "] values are not equal." + " this=[" + thisValue + "], other=[" + thatValue + "]");
                        }
                        return false;
                    }
                }
            }
        }
        
        return true;
    }

    @Override
    public final String describe(int tabs) {

        // The header is indented by tabs tabs. Entries sit two and three tabs below the labels,
        // and Checker values are described with tabs + 1 after the increment.
        StringBuilder sb = new StringBuilder();
        String indent = "";
        for (int i = 0; i < tabs; i++) {
            indent += "\t";
        }
        sb.append(indent);
        sb.append(getClass().getSimpleName());
        sb.append(" [@").append(Integer.toHexString(hashCode())).append("]");
        
        indent += "\t";
        tabs++;
        
        // resources
        sb.append("\n").append(indent).append("resources");
        if (resources == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@").append(Integer.toHexString(resources.hashCode())).append("]");
            sb.append("\n").append(indent).append("\t");
            sb.append("map size [").append(resources.size()).append("]");
            Iterator it = resources.keySet().iterator();
            while (it.hasNext()) {
                Object k = it.next();
                Object v = resources.get(k);
                sb.append("\n\n").append(indent).append("\t\t").append("key ");
                if (k == null) {
                    sb.append(" [null]");
                } else {
                    // Keys are printed with their hash and then their text, one level deeper.
                    sb.append(" [@").append(Integer.toHexString(k.hashCode())).append("]");
                    sb.append("\n").append(indent).append("\t\t\t").append(k);
                }
                sb.append("\n").append(indent).append("\t\t").append("value ");
                if (v == null) {
                    sb.append(" [null]");
                } else {
                    sb.append(" [@").append(Integer.toHexString(v.hashCode())).append("]");
                    sb.append("\n");
                    if (v instanceof Checker) {
                        sb.append(((Checker) v).describe(tabs + 1));
                    } else {
                        sb.append(indent).append("\t\t\t").append(v);
                    }
                }
            }
        }
        
        // current language
        sb.append("\n").append(indent).append("currentLanguage");
        // currentLanguage is shown here although equals and hashCode ignore it.
        if (currentLanguage == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@").append(Integer.toHexString(currentLanguage.hashCode())).append("]");
            sb.append("\n").append(indent).append("\t").append(currentLanguage);
        }
        
        return sb.toString();
    }
}
