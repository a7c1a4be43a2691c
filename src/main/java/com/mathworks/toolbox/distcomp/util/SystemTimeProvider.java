/*
 * Supplies TimeProvider time straight from System.currentTimeMillis; it holds no state, so any
 * deserialized copy behaves identically.
 */
package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;

public class SystemTimeProvider implements TimeProvider, Serializable
{
    private static final long serialVersionUID = -7176498359701342113L;

    public SystemTimeProvider()
    {
    }
    
    public long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }
}
