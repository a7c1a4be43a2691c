/*
 * Immutable wrapper around a session ID string, built only through newInstance. With no equals or
 * hashCode override, two instances holding the same string are still unequal.
 */
package com.mathworks.matlabserver.common.task;

import java.io.Serializable;

public final class MatlabServerSessionID implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String fSessionID = null;

    private MatlabServerSessionID(String sessionID)
    {
        fSessionID = sessionID;
    }

    public static MatlabServerSessionID newInstance(String sessionID)
    {
        return new MatlabServerSessionID(sessionID);
    }

    public String getIDStr()
    {
        return fSessionID;
    }
}
