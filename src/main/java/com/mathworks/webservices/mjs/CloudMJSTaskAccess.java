/*
 * Task operations that mirror the job calls: create, update, read, metadata read and remove, each
 * with a task-specific request and response type.
 */
package com.mathworks.webservices.mjs;

import com.mathworks.webservices.mjs.model.request.CloudTaskCreateRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskMetadataReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskRemoveRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskUpdateRequest;
import com.mathworks.webservices.mjs.model.response.CloudTaskCreateResponse;
import com.mathworks.webservices.mjs.model.response.CloudTaskMetadataReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudTaskReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudTaskRemoveResponse;
import com.mathworks.webservices.mjs.model.response.CloudTaskUpdateResponse;

/**
 * Creates, updates, reads and removes the service's tasks.
 */
public interface CloudMJSTaskAccess {

    CloudTaskCreateResponse create(CloudTaskCreateRequest request);

    CloudTaskUpdateResponse update(CloudTaskUpdateRequest request);

    CloudTaskReadResponse read(CloudTaskReadRequest request);

    /**
     * A call separate from read, with its own request and response types.
     */
    CloudTaskMetadataReadResponse metadataRead(CloudTaskMetadataReadRequest request);

    CloudTaskRemoveResponse remove(CloudTaskRemoveRequest request);
}
