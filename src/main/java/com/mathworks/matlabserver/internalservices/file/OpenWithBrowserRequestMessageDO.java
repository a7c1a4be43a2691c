/*
 * Request data object carrying one URI string for the client to open in a browser. The URI is set
 * only through the constructor because there is no setter, and equality and hash follow it alone.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message that asks the client to open a URI in its browser.
 */
@ExposeClass
public class OpenWithBrowserRequestMessageDO extends AbstractMessageDO
{
    private static final long serialVersionUID = 1L;

    private String uri;

    /**
     * Leaves the URI null; such a message equals only another message whose URI is also null.
     */
    public OpenWithBrowserRequestMessageDO()
    {
    }

    public OpenWithBrowserRequestMessageDO(String uri)
    {
        this.uri = uri;
    }

    public String getUri()
    {
        return uri;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OpenWithBrowserRequestMessageDO that = (OpenWithBrowserRequestMessageDO) o;

        return uri != null ? uri.equals(that.uri) : that.uri == null;
    }

    @Override
    public int hashCode()
    {
        return uri != null ? uri.hashCode() : 0;
    }
}
