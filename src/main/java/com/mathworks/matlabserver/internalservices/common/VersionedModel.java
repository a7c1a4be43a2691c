package com.mathworks.matlabserver.internalservices.common;

/**
 * Model interface that makes versioning information available to clients.
 */
public interface VersionedModel {
    /**
     * Return the current version of the model.
     *
     * @return current model version.
     */
    long getVersion();

    /**
     * Set the model version.
     *
     * @param version
     */
    void setVersion(long version);
}
