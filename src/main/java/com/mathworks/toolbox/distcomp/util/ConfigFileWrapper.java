package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Reader;
import java.util.Arrays;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationFile;
import net.jini.config.ConfigurationNotFoundException;
import net.jini.config.NoSuchEntryException;

/**
 * Simple wrapper around Jini's ConfigurationFile object. The ConfigFileWrapper
 * class provides a way to reach Jini configuration elements with
 * internationalized error messages.
 */
public class ConfigFileWrapper {

    /** Our configuration object */
    private final Configuration fConfig;

    /** The component we are searching for in the config file */
    private final String fComponent;

    /**
     * keep a copy of our creating arguments
     */
    private final String[] fArgs;
    
    public static final String DEFAULT_COMPONENT = "com.sun.jini.start";

    /**
     * Construct a new ConfigFileWrapper with the given arguments. It will look
     * for the "com.sun.jini.start" component in this config file.
     */
    public ConfigFileWrapper(final String[] args) throws ConfigurationException {
        // DEFAULT_COMPONENT is the component that every entry lookup searches in.
        this(args, DEFAULT_COMPONENT);
    }

    public ConfigFileWrapper(Reader reader,final String[] args) throws ConfigurationException {
        // This constructor always uses DEFAULT_COMPONENT.
        fComponent = DEFAULT_COMPONENT;

        // Keep the args.
        fArgs = Arrays.copyOf(args, args.length);
        fConfig = new ConfigurationFile(reader, args);
        
    }

    /**
     * Construct a new ConfigFileWrapper with the given arguments, using the
     * given component to look for in the config file.
     */
    public ConfigFileWrapper(final String[] args, final String component)
        throws ConfigurationException {
        fComponent = component;

        // Keep the args.
        fArgs = Arrays.copyOf(args, args.length);
        // The configuration is parsed here, so a bad file fails at construction with a
        // ConfigurationException.
        fConfig = new ConfigurationFile(args);
    }

    /**
     * Returns the args passed to the constructor as they were given again;
     * actually, the copy that we kept when the ConfigFileWrapper was created.
     * 
     * @return the configuration string array
     */
    public String[] getConfigurationStringArray() {        
        // A copy is returned so callers cannot modify the stored arguments.
        return Arrays.copyOf(fArgs, fArgs.length);
    }

    /**
     * Fetch a string configuration element.
     * 
     * @param name
     *            Name of the element to fetch.
     * @return Requested configuration element, as a String.
     * @throws ConfigurationException
     */
    public String getStringEntry(final String name)
        throws ConfigurationException {
        return (String)getEntry(name, String.class);
    }

    /**
     * Fetch an non-empty string configuration element.
     * 
     * @return Requested configuration element, as a String.
     * @throws ConfigurationException
     */
    public String getNonEmptyStringEntry(final String name)
        throws ConfigurationException {
        final String value = (String)getEntry(name, String.class);
        // An empty value is reported with the EmptyEntry message rather than being returned.
        if (value.isEmpty()) {
            throw new ConfigFileException(new mjs.EmptyEntry(name));
        } else {
            return value;
        }
    }
    
    /**
     * The text comes from the message catalog through the message ID, not from the string passed
     * to the superclass.
     */
    private static final class ConfigFileException extends ConfigurationException
            implements I18nMatlabIdentifiedException {

        private final I18nMessageCreator fErrorMessageCreator;
        private final BaseMsgID fMessageID;

        private ConfigFileException(final BaseMsgID ID) {
            // The empty string is never shown because getMessage and getLocalizedMessage are
            // overridden.
            super("");
            fErrorMessageCreator = new XMLMessageCreator();
            fMessageID = ID;
        }
        
        private ConfigFileException(final BaseMsgID ID, final Exception e) {
            super("", e);
            fErrorMessageCreator = new XMLMessageCreator();
            fMessageID = ID;
        }
        
        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            // The ID has the form "catalog:message".
            return (fMessageID.getCatalogId() + ":" + fMessageID.getMessageId());
        }
    }


    /**
     * Fetch an integer configuration element.
     * 
     * @param name
     *            Name of the element to fetch.
     * @return Requested configuration element, as an int.
     * @throws ConfigurationException
     */
    public int getIntEntry(final String name) throws ConfigurationException {
        // Integer.TYPE asks for a primitive int entry, which comes back boxed and is unboxed here.
        return (Integer)getEntry(name, Integer.TYPE);
    }
    
    /**
     * Fetch an integer configuration element.
     * 
     * @param name
     *            Name of the element to fetch.
     * @return Requested configuration element, as an int.
     */
    public int getIntEntry(final String name, int defaultValue) {
        // An int entry is tried first, then a string entry parsed as an int, so "8080" gives 8080.
        // A missing entry, a parse error or any other failure returns defaultValue.
        try {
            return (Integer)getEntry(name, Integer.TYPE);
        } catch(Exception e) {
            try {
            	return Integer.parseInt(getStringEntry(name));
            } catch(Exception e1) {
            	return defaultValue;
            }
        }
    }

    /**
     * Fetch a boolean configuration element.
     * 
     * @param name
     *            Name of the element to fetch.
     * @return Requested configuration element, as a boolean.
     * @throws ConfigurationException
     */
    public boolean getBooleanEntry(final String name)
        throws ConfigurationException {
        return (Boolean)getEntry(name, Boolean.class);
    }

    /**
     * Fetch a boolean configuration element.
     * 
     * @param name
     *            Name of the element to fetch.
     * @return Requested configuration element, as a boolean.
     */
    public boolean getBooleanEntry(final String name, boolean defaultValue) {
        try {
            return (Boolean)getEntry(name, Boolean.class);
        } catch(Exception e) {
            try {
            	// Boolean.valueOf gives true only for "true" in any case. Any other string, such
            	// as "yes", gives false rather than defaultValue.
            	return Boolean.valueOf(getStringEntry(name));
            } catch(Exception e1) {
            	return defaultValue;
            }
        }
    }

    
   
    
    
    /**
     * Fetch an arbitrary configuration element.
     * 
     * @param name
     *            Name of the element to fetch.
     * @param type
     *            Type of the element to fetch.
     * @return Requested configuration element.
     * @throws ConfigurationException
     */
    public Object getEntry(final String name, final Class type)
        throws ConfigurationException {
        // Jini exceptions become localized ones. The two specific types are subclasses of
        // ConfigurationException, so they must be caught before it.
        try {
            return fConfig.getEntry(fComponent, name, type);
        } catch (final NoSuchEntryException e) {
            throw new ConfigFileException(new mjs.NoEntryFound(name), e);
        } catch (final ConfigurationNotFoundException e) {
            // ConfigurationNotFoundException passes through unchanged.
            throw e;
        } catch (final ConfigurationException e) {
            throw new ConfigFileException(new mjs.ProblemReadingConfigFile(), e);
        }
    }

    /**
     * Fetch the Configuration represented by this instance.
     * 
     * @return The {@link Configuration} previously loaded by this object.
     */
    public Configuration getConfiguration() {
        // The stored object is returned, not a copy.
        return fConfig;
    }

}
