/*
 * Response data object returning a string map of properties. It has the same shape as the request
 * class, and equality and hash depend only on the map.
 */
package com.mathworks.matlabserver.internalservices.serviceendpoints;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.HashMap;
import java.util.Map;

/**
 * Response to a ServiceRegistryRequestMessageDO: the properties of the service asked for.
 */
@ExposeClass
public class ServiceRegistryResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    private Map<String, String> properties;

    /**
     * Parameterless constructor for building the message by reflection; the properties are empty.
     */
    public ServiceRegistryResponseMessageDO() {
        // Starts with an empty mutable HashMap, so a reflectively built response can be filled
        // through getProperties without a null check.
        this(new HashMap<String, String>());
    }

    public ServiceRegistryResponseMessageDO(Map<String, String> properties) {
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceRegistryResponseMessageDO that = (ServiceRegistryResponseMessageDO) o;

        // Map.equals compares entries, so two responses with the same keys and values are equal
        // whatever map class holds them.
        return properties != null ? properties.equals(that.properties) : that.properties == null;
    }

    @Override
    public int hashCode() {
        return properties != null ? properties.hashCode() : 0;
    }
}
