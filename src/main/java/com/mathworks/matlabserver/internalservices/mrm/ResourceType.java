package com.mathworks.matlabserver.internalservices.mrm;

/**
 * Type of shared resources.
 */
public enum ResourceType {
    /**
     * Sole constant, so every Resource reports this type.
     */
    MATLAB_WORKER
}
