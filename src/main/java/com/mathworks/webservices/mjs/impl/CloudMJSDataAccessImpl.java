/*
 * Binds the CloudMJSDataAccess interface to BaseServiceImpl by handing the shared client to the
 * superclass; it adds no members of its own.
 */
package com.mathworks.webservices.mjs.impl;

import com.mathworks.webservices.mjs.CloudMJSDataAccess;

/**
 * Access to the data of the service's jobs and tasks.
 */
public class CloudMJSDataAccessImpl extends BaseServiceImpl implements CloudMJSDataAccess {

    public CloudMJSDataAccessImpl(final CloudMJSClientImpl cloudMJSClient) {
        super(cloudMJSClient);
    }
}
