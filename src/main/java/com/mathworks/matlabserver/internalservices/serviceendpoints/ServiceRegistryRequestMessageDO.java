/*
 * Request data object whose only content is a string map of properties. It is exposed without
 * authentication, and equality and hash follow the map's own contents.
 */
package com.mathworks.matlabserver.internalservices.serviceendpoints;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

import java.util.HashMap;
import java.util.Map;

/**
 * Message that asks the service registry for the end point of a service, named by the "service" property.
 */
@ExposeClass(requiresAuthentication = false)
public class ServiceRegistryRequestMessageDO extends AbstractMessageDO {

    private static final long serialVersionUID = 1L;

    /**
     * The map is stored and returned as given, so callers fill it through getProperties, and later
     * changes show up in equals and hashCode.
     */
    private Map<String, String> properties;

    /**
     * Parameterless constructor for building the message by reflection; the properties are empty.
     */
    public ServiceRegistryRequestMessageDO() {
        this(new HashMap<String, String>());
    }

    /**
     * A null map is accepted; such a request equals only another request whose map is also null.
     */
    public ServiceRegistryRequestMessageDO(Map<String, String> properties) {
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceRegistryRequestMessageDO that = (ServiceRegistryRequestMessageDO) o;

        return properties != null ? properties.equals(that.properties) : that.properties == null;
    }

    @Override
    public int hashCode() {
        return properties != null ? properties.hashCode() : 0;
    }
}
