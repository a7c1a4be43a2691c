package com.mathworks.matlabserver.internalservices.cloudservices;

/**
 * Marker interface for the configuration of a cloud that machines are started on.
 */
public interface CloudConfig {
}
