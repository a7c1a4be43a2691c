/*
 * Response message carrying a string map of client properties; equality and hash depend on that
 * map alone.
 */
package com.mathworks.matlabserver.internalservices.client;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.HashMap;
import java.util.Map;

/**
 * Response to a ClientTypeRequestMessageDO: the client properties the server works with.
 */
@ExposeClass
public class ClientTypeResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    private Map<String, String> properties = new HashMap<String, String>();

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        // Unlike the request, null is stored as given and the map is not copied, which is why
        // equals and hashCode test for null; an instance with a null map hashes to 0.
        this.properties = properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientTypeResponseMessageDO that = (ClientTypeResponseMessageDO) o;

        return properties != null ? properties.equals(that.properties) : that.properties == null;
    }

    @Override
    public int hashCode() {
        return properties != null ? properties.hashCode() : 0;
    }
}
