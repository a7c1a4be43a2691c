/*
 * Two reads: the server's configuration, which takes no request, and the user's storage use, which
 * takes a request and declares the service's checked exceptions.
 */
package com.mathworks.webservices.mjs;

import com.mathworks.webservices.mjs.exception.ArgumentException;
import com.mathworks.webservices.mjs.exception.ServiceException;
import com.mathworks.webservices.mjs.exception.SessionException;
import com.mathworks.webservices.mjs.model.request.StorageUsageGetRequest;
import com.mathworks.webservices.mjs.model.response.CloudServerConfigurationResponse;
import com.mathworks.webservices.mjs.model.response.StorageUsageGetResponse;

/**
 * The service's configuration and the user's storage use.
 */
public interface CloudMJSConfigAccess {

    CloudServerConfigurationResponse getServerConfiguration();

    /**
     * The only call here that declares session, argument and service failures.
     */
    StorageUsageGetResponse getStorageUsage(StorageUsageGetRequest storageUsageGetRequest)
            throws SessionException, ArgumentException, ServiceException;
}
