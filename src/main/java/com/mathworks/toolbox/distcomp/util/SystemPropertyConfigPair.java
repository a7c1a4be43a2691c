package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;

public class SystemPropertyConfigPair implements Serializable
{
    /**
     * Changing this value breaks deserialization of instances serialized with the old value.
     */
    private static final long serialVersionUID = -4516185468775413L;

    private final String fPropertyName;
    private final String fConfigName;
    
    public SystemPropertyConfigPair(final String systemPropertyName, final String configName)
    {
        fPropertyName = systemPropertyName;
        fConfigName = configName;
    }
    
    public String getPropertyName()
    {
        return fPropertyName;
    }
    
    public String getConfigName()
    {
        return fConfigName;
    }
    
    // startup.config parameter keys equal the substring of parameter names
    // starting at the character just after the last "."
    public String getConfigKey()
    {
        // For example, "com.sun.jini.start.serviceName" gives "serviceName". With no dot,
        // lastIndexOf is -1, so the whole name is returned. A null config name throws
        // NullPointerException.
        return fConfigName.substring(fConfigName.lastIndexOf(".") + 1);
    }
}
