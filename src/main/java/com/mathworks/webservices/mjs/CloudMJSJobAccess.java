/*
 * Job operations of the cloud service, one per call. Each call takes its own request type and
 * returns the matching response type, so a caller builds one request for exactly one action.
 */
package com.mathworks.webservices.mjs;

import com.mathworks.webservices.mjs.model.request.CloudJobCreateRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobMetadataReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobRemoveRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobUpdateRequest;
import com.mathworks.webservices.mjs.model.response.CloudJobCreateResponse;
import com.mathworks.webservices.mjs.model.response.CloudJobMetadataReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudJobReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudJobRemoveResponse;
import com.mathworks.webservices.mjs.model.response.CloudJobUpdateResponse;

/**
 * Creates, updates, reads and removes the service's jobs.
 */
public interface CloudMJSJobAccess {

    CloudJobCreateResponse create(CloudJobCreateRequest request);

    CloudJobUpdateResponse update(CloudJobUpdateRequest request);

    CloudJobReadResponse read(CloudJobReadRequest request);

    /**
     * A call separate from read, with its own request and response types.
     */
    CloudJobMetadataReadResponse metadataRead(CloudJobMetadataReadRequest request);

    /**
     * Takes a job removal request and returns a job removal response.
     */
    CloudJobRemoveResponse remove(CloudJobRemoveRequest request);
}
