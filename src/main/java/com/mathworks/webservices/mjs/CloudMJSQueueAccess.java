/*
 * Queue operations of the cloud service, each with its own request and response type: ensure,
 * moving a job up or down, removing a job, reading metadata, and removing.
 */
package com.mathworks.webservices.mjs;

import com.mathworks.webservices.mjs.model.request.CloudQueueDemoteRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueEnsureRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueJobRemoveRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueMetadataReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueuePromoteRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueRemoveRequest;
import com.mathworks.webservices.mjs.model.response.CloudQueueDemoteResponse;
import com.mathworks.webservices.mjs.model.response.CloudQueueEnsureResponse;
import com.mathworks.webservices.mjs.model.response.CloudQueueJobRemoveResponse;
import com.mathworks.webservices.mjs.model.response.CloudQueueMetadataReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudQueuePromoteResponse;
import com.mathworks.webservices.mjs.model.response.CloudQueueRemoveResponse;

/**
 * The queue of the client's jobs in the service.
 */
public interface CloudMJSQueueAccess {

    CloudQueueEnsureResponse ensure(CloudQueueEnsureRequest request);

    /**
     * Promote and demote are separate calls, each with a request of its own.
     */
    CloudQueuePromoteResponse promoteJob(CloudQueuePromoteRequest request);

    CloudQueueDemoteResponse demoteJob(CloudQueueDemoteRequest request);

    /**
     * Takes a request to remove a job from the queue. This is distinct from remove below, which
     * takes a queue removal request.
     */
    CloudQueueJobRemoveResponse removeJob(CloudQueueJobRemoveRequest request);

    CloudQueueMetadataReadResponse metadataRead(CloudQueueMetadataReadRequest request);

    CloudQueueRemoveResponse remove(CloudQueueRemoveRequest request);
}
