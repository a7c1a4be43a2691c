/*
 * Service calls for server configuration and storage usage, made through the client shared by all
 * access classes. The server configuration is fetched on the first request and cached for the life
 * of this object. Storage usage is fetched anew, after the session and request checks, on every
 * call.
 */
package com.mathworks.webservices.mjs.impl;

import com.mathworks.webservices.client.core.http.HttpMethodName;
import com.mathworks.webservices.client.core.http.HttpRequest;
import com.mathworks.webservices.mjs.CloudMJSConfigAccess;
import com.mathworks.webservices.mjs.exception.ArgumentException;
import com.mathworks.webservices.mjs.exception.ServiceException;
import com.mathworks.webservices.mjs.exception.SessionException;
import com.mathworks.webservices.mjs.model.request.StorageUsageGetRequest;
import com.mathworks.webservices.mjs.model.response.CloudServerConfigurationResponse;
import com.mathworks.webservices.mjs.model.response.StorageUsageGetResponse;

public class CloudMJSConfigAccessImpl extends BaseServiceImpl implements CloudMJSConfigAccess {

	/**
	 * Null until the first getServerConfiguration() call, then kept for every later call.
	 */
	private CloudServerConfigurationResponse serverConfiguration;

	public CloudMJSConfigAccessImpl(CloudMJSClientImpl cloudMJSClient) {
		super(cloudMJSClient);
		serverConfiguration = null;
	}

	@Override
	public CloudServerConfigurationResponse getServerConfiguration() {
		// Only the first call goes to the server. This call skips basicValidation and passes no
		// request, so no session check or client string applies here.
		if (serverConfiguration == null) {
			HttpRequest req = createHttpRequest(HttpMethodName.GET, "/v1/config/server", null, null);
			serverConfiguration = (CloudServerConfigurationResponse)this.getCloudMJSClient().executeRequestNew(req).getResponsePayload();
		}
		return serverConfiguration;
	}

    @Override
    public StorageUsageGetResponse getStorageUsage(StorageUsageGetRequest storageUsageGetRequest)
            throws SessionException, ArgumentException, ServiceException {
        // Fails with NotLoggedInException or RequestNotSpecifiedException before any request is
        // built.
        basicValidation(storageUsageGetRequest);
        // Built without queue context, so no queueUuid is sent. The request's client string is
        // applied when it has one.
        HttpRequest req = createHttpRequest(HttpMethodName.GET, "/v1/config/storage", null, storageUsageGetRequest);
        return (StorageUsageGetResponse)this.getCloudMJSClient().executeRequestNew(req).getResponsePayload();
    }
}
