package com.mathworks.matlabserver.internalservices.mrm;

/**
 * Resource represents a resource hosted by the MATLAB Resource Manager.
 * A resource has an identifier, a type and metadata attributes.
 */
public interface Resource extends MetadataOwner {
    /**
     * Metadata access comes from MetadataOwner; only identity and type are added here.
     */
    String getResourceId();
    ResourceType getResourceType();
}
