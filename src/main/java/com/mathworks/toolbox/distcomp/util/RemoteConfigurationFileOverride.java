package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;

/**
 * Supports modifying values in the configuration files located on the remote end. 
 * 
 * For some properties, users want to be able to easily change the value when it is sent to the remote end.
 */
public class RemoteConfigurationFileOverride implements Serializable
{

    /** 
     * Default Serializable id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Type of configuration string.
     */
    public enum ConfigType
    {
        /**
         * String values are written quoted; Integer values are written bare.
         */
        String,
        Integer
    };
    
    /**
     * systemPropertyName and directly corresponding configuration file.
     */
    private final SystemPropertyConfigPair fPropertyConfigPair;
    
    /**
     * Configuration option type
     */
    private final ConfigType fConfigType;
    
    /**
     * Value for the String in configuration file.
     */
    private String fValue;

    
    /**
     * Default value for the String in configuration file.
     */
    private String fDefaultValue;

    /**
     * Creates a String-typed override without a value.
     * @param pair
     */
    public RemoteConfigurationFileOverride( SystemPropertyConfigPair pair )
    {
        // The value and default stay null, so getValue falls through to the local system property
        // until one of them is set.
        fPropertyConfigPair = pair;
        fConfigType = ConfigType.String;
    }
    
    /**
     * To autogenerate a Quoted String Entry
     * @param pair
     * @param value
     */
    public RemoteConfigurationFileOverride( SystemPropertyConfigPair pair, String value )
    {
        this( pair );
        this.fValue = value;
    }
    
    /**
     * Base max constructor that specifies everything
     * @param propertyConfigPair
     * @param value
     * @param configType
     */
    public RemoteConfigurationFileOverride( SystemPropertyConfigPair propertyConfigPair, String value, ConfigType configType )
    {
        // configType is used as given. A null value makes the switch in getConfigEntryOverride
        // throw NullPointerException.
        fPropertyConfigPair = propertyConfigPair;
        this.fValue = value;
        fConfigType = configType;
    }

    /**
     * Formats configEntry using format "CONFIGNAME=VALUE" to override option in java command.
     * 
     * @return the configuration entry, with the value quoted for String options
     */
    public String getConfigEntryOverride()
    {
        switch ( fConfigType ) {
            case String:
                // For config name NAME and value abc this gives NAME="abc". The value is inserted
                // as is, without escaping.
                return fPropertyConfigPair.getConfigName() + "=\"" + getValue() + "\"";
            case Integer:
                // For example NAME=4. The value is not checked to be numeric.
                return fPropertyConfigPair.getConfigName() + "=" + getValue();
        }

        assert false : "Forgot to define a case";
        return "";
    }
    
    public void setValue( String value )
    {
        fValue = value;
    }
    
    public void setDefaultValue( String defaultValue )
    {
        fDefaultValue = defaultValue;
    }
    
    public String getValue()
    {
        // Order of precedence: a non-empty value, then a non-empty default, then the local system
        // property named by the pair, then the empty string.
        if ( fValue != null && fValue.length() != 0 )
        {
            return fValue;
            
        }
        else if ( fDefaultValue != null && fDefaultValue.length() != 0 )
                {
                    return fDefaultValue;
                }
        
        // Fall back on the local system property, if anything else is 
        // empty.
        return System.getProperty(fPropertyConfigPair.getPropertyName(), "");
    }
    
    @Override 
    public String toString()
    {
        // Shows only the explicit value, not the one getValue would resolve.
        return "SystemPropertyName: " + fPropertyConfigPair.getPropertyName() +
               "ConfigurationFileName: " + fPropertyConfigPair.getConfigName() +
               "with value: " + fValue;
    }

}
