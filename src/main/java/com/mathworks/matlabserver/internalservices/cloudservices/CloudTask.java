package com.mathworks.matlabserver.internalservices.cloudservices;

/**
 * A task run on the cloud for the worker provider.
 */
public class CloudTask {

    private static final long serialVersionUID = 1L;
}
