/*
 * Serializable type with no state of its own beyond a fixed serial version id.
 */
package com.mathworks.matlabserver.internalservices.cloudservices;

import java.io.Serializable;

/**
 * A task run on the cloud for the worker provider.
 */
public class CloudTask implements Serializable {

    private static final long serialVersionUID = 1L;
}
