package com.mathworks.matlabserver.internalservices.mrm;

import java.util.Map;

/**
 * The MetadataOwner interface encapsulates the operations for getting and setting
 * metadata attributes of a Resource.
 */
public interface MetadataOwner {

    /**
     * Keys and values are plain strings; the map methods below read and write the same attributes
     * in bulk.
     */
    String getMetadataAttribute(String key);

    void setMetadataAttribute(String key, String value);

    public Map<String, String> getMetadataAttributesAsMap();

    public void setMetadataAttributesAsMap(Map<String, String> attributes);
}
