package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Parameter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Responsible for loading up the default resource bundle for <code>Parameter</code>s and vending their localized
 * pieces.
 * 
 */
final public class ResourceHandler {

    /** 
     * The base name of the RES_remote resource bundle.
     */
    private static final String RESOURCE_BASENAME = "com.mathworks.toolbox.distcomp.remote.resources.RES_remote";
    
    /**
     * The <code>ResourceBundle</code>s to work on.
     */
    private final LinkedList<ResourceBundle> fResourceBundles;
    
    /**
     * Construct a resource handler with no resource bundle.
     */
    public ResourceHandler() {
        // Bundles are searched in list order, from the front.
        fResourceBundles = new LinkedList<ResourceBundle>();
    }
    
    /**
     * Loads up the default resource bundle.
     */
    public final void addDefaultResourceBundle() {
    	
    	// If this is called after other bundles were added, the default bundle takes precedence
    	// over them.
    	addResourceBundle(RESOURCE_BASENAME);
    }

    /**
     * Loads a specified resource bundle.
     * Resource bundle added later will lookup first.
     */
    public final void addResourceBundle(final String baseName) {
    	
    	// addFirst makes the most recently added bundle win for keys defined in several bundles.
    	// getBundle throws MissingResourceException when no bundle with this base name exists.
    	fResourceBundles.addFirst(ResourceBundle.getBundle(baseName));
    }

    /**
     * Returns the key for the given parameter.
     */
    String getResourceKey(final Parameter<?> parameter) {
        return getResourceKey(parameter.getIdentifier());
    }

    /**
     * Returns the value associated with the given parameter, or
     * an empty string if no such value exists. The value is simply
     * a string which can be parsed into whatever type is expected.
     */
    String getResourceValue(final Parameter<?> parameter) {
        return getResourceValue(parameter.getIdentifier());
    }

    /**
     * Returns the prompt associated with the given parameter, or just the
     * key if there is no specific resource.
     */
    String getResourcePrompt(final Parameter<?> parameter) {
        return getResourcePrompt(parameter.getIdentifier());
    }

    /**
     * Returns the description of the given parameter, or a current
     * default description if no such parameter exists.
     */
    String getResourceDescription(final Parameter<?> parameter) {
        return getResourceDescription(parameter.getIdentifier());
    }
    
    /**
     * Determine whether or not the given parameter is an undocumented
     * feature.
     */
    boolean isResourceUndocumented(final Parameter<?> parameter) {
        return isResourceUndocumented(parameter.getIdentifier());
    }

    /**
     * Returns the key for the given parameter key.
     */
    String getResourceKey(final String identifier) {
        try {
            // Unlike the other suffixes, a missing KEY entry has no fallback. It becomes an
            // internal error.
            return getResourceString(createKey(identifier, "KEY"));
        } catch (MissingResourceException e) {
            // This method should never be called with an invalid key.
            throw new MATLABInternalErrorException(e){};
        }
    }

    /**
     * Returns an empty string if it could not be found.
     */
    String getResourceValue(final String identifier) {
        try {
            return getResourceString(createKey(identifier, "VALUE"));
        } catch (MissingResourceException e) {
            // A missing VALUE is not an error. The caller gets "" and has to handle it.
            return "";
        }
    }

    /**
     * Returns the prompt followed by the key in brackets, or just the key
     * if there is no specific resource for this prompt.
     */
    String getResourcePrompt(final String identifier) {
        // Looked up outside the try, so a missing KEY still throws an internal error instead of
        // falling back. With prompt "Port" and key "port", the result is "Port (port)".
        String key = getResourceKey(identifier);
        try {
            // Append the key in brackets to the symbolic prompt.
            return getResourceString(createKey(identifier, "PROMPT"))
                   + " (" + key + ")";
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the description for the given identifier, or a default
     * text if there is no specific resource for this description.
     */
    String getResourceDescription(final String identifier) {
        try {
            return getResourceString(createKey(identifier, "DESC"));
        } catch (MissingResourceException e) {
            return "No description available.";
        }
    }

    /**
     * Determine whether or not the given parameter is an undocumented
     * feature.
     */
    boolean isResourceUndocumented(final String identifier) {
        try {
            // Only the exact string "true" counts. "TRUE", "yes" or a missing entry all mean
            // documented.
            return "true".equals(getResourceString(createKey(identifier,
                                                             "UNDOCUMENTED")));
        } catch (MissingResourceException e) {
            return false;
        }
    }

    /**
     * Returns a key constructed from the given key and suffix.
     */
    private String createKey(final String key, final String suffix) {
        // With identifier "X" and suffix "DESC", the key is "X.DESC".
        return key + "." + suffix;
    }

    /**
     * Returns the localization represented by the given key, throwing
     * a MissingResourceException if such a localization does not exist.
     */
    private String getResourceString(final String key) {
    	
    	// A miss in one bundle moves on to the next. Only the last bundle's exception propagates.
    	// The throw after the loop is reached only when no bundle was ever added.
    	for (Iterator<ResourceBundle> bundleItr = fResourceBundles.iterator(); bundleItr.hasNext();) {
    		
    		final ResourceBundle aBundle = bundleItr.next();
    		try {
    			return aBundle.getString(key);
    		} catch (MissingResourceException e) {
    			if ( bundleItr.hasNext() == false ) {
    				throw e;
    			}	
    		}
    	}
        // This method should never be called with an invalid key
        throw new MissingResourceException("Missing resource",
                                           RESOURCE_BASENAME, key);
    }
}
