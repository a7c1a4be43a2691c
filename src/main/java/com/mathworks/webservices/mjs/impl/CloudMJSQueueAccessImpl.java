/*
 * Implements queue operations on the /v1/queue endpoint through the shared CloudMJSClientImpl.
 * ensure sends a PUT for a queue uuid taken from the request and, once that request returns,
 * stores the uuid on the client. promoteJob, demoteJob and removeJob read that uuid back from the
 * client, so they throw QueueNotSpecifiedException until ensure has succeeded or the uuid has been
 * set in some other way. These three differ only in the QueueAction sent as the action parameter.
 * metadataRead and remove pass no queue uuid; remove filters by indexed uuid criteria.
 */
package com.mathworks.webservices.mjs.impl;

import com.mathworks.webservices.client.core.http.HttpMethodName;
import com.mathworks.webservices.client.core.http.HttpRequest;
import com.mathworks.webservices.mjs.CloudMJSQueueAccess;
import com.mathworks.webservices.mjs.exception.QueueNotSpecifiedException;
import com.mathworks.webservices.mjs.exception.UuidNotSpecifiedException;
import com.mathworks.webservices.mjs.model.queue.CloudQueueMetadata;
import com.mathworks.webservices.mjs.model.queue.QueueAction;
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

public class CloudMJSQueueAccessImpl extends BaseServiceImpl implements CloudMJSQueueAccess {

    public CloudMJSQueueAccessImpl(final CloudMJSClientImpl cloudMJSClient) {
        super(cloudMJSClient);
    }

    @Override
    public CloudQueueEnsureResponse ensure(final CloudQueueEnsureRequest cloudQueueEnsureRequest) {
        basicValidation(cloudQueueEnsureRequest);
        // The uuid is checked here because it is both sent in the request and stored on the client
        // afterwards; an empty one is rejected before anything is sent.
        if (isEmpty(cloudQueueEnsureRequest.getQueueUuid())) {
            throw new UuidNotSpecifiedException("Queue uuid cannot be null or empty");
        }
        // This uses createHttpRequest with the uuid from the request, because the client may not
        // hold a queue uuid yet.
        final HttpRequest req = createHttpRequest(HttpMethodName.PUT,
            "/v1/queue",
            cloudQueueEnsureRequest.getQueueUuid(),
            cloudQueueEnsureRequest);
        // If this request throws, the assignment below is never reached and the client's stored
        // queue uuid stays unchanged.
        final CloudQueueEnsureResponse response =
                (CloudQueueEnsureResponse) getCloudMJSClient().executeRequestNew(req).getResponsePayload();
        // if the queue is successfully ensured, then we configure the client with queue uuid.
        getCloudMJSClient().setQueueUuid(cloudQueueEnsureRequest.getQueueUuid());
        return response;
    }

    @Override
    public CloudQueuePromoteResponse promoteJob(final CloudQueuePromoteRequest cloudQueuePromoteRequest) {
        basicValidation(cloudQueuePromoteRequest);
        // The queue comes from client state set by ensure, not from the request, so calling this
        // on a client with no stored uuid fails here.
        if (isEmpty(getCloudMJSClient().getQueueUuid())) {
            throw new QueueNotSpecifiedException("Queue cannot be null or empty");
        }
        final HttpRequest req = createHttpRequestWithQueueContext(HttpMethodName.PUT,
            "/v1/queue",
            getCloudMJSClient().getQueueUuid(),
            cloudQueuePromoteRequest);
        // The job uuid and action travel as query parameters; the action value is what tells this
        // PUT apart from the ones demoteJob and removeJob send.
        req.addParameter("jobUuid", cloudQueuePromoteRequest.getJobUuid());
        req.addParameter("action", QueueAction.PROMOTE_JOB.toString());
        return (CloudQueuePromoteResponse) getCloudMJSClient().executeRequestNew(req).getResponsePayload();
    }

    @Override
    public CloudQueueDemoteResponse demoteJob(final CloudQueueDemoteRequest cloudQueueDemoteRequest) {
        basicValidation(cloudQueueDemoteRequest);
        if (isEmpty(getCloudMJSClient().getQueueUuid())) {
            throw new QueueNotSpecifiedException("Queue cannot be null or empty");
        }
        final HttpRequest req = createHttpRequestWithQueueContext(HttpMethodName.PUT,
            "/v1/queue",
            getCloudMJSClient().getQueueUuid(),
            cloudQueueDemoteRequest);
        req.addParameter("jobUuid", cloudQueueDemoteRequest.getJobUuid());
        // Identical to the promoteJob request except for the DEMOTE_JOB action.
        req.addParameter("action", QueueAction.DEMOTE_JOB.toString());
        return (CloudQueueDemoteResponse) getCloudMJSClient().executeRequestNew(req).getResponsePayload();
    }

    @Override
    public CloudQueueJobRemoveResponse removeJob(final CloudQueueJobRemoveRequest cloudQueueJobRemoveRequest) {
        basicValidation(cloudQueueJobRemoveRequest);
        if (isEmpty(getCloudMJSClient().getQueueUuid())) {
            throw new QueueNotSpecifiedException("Queue cannot be null or empty");
        }
        // Removing a single job is a PUT carrying REMOVE_JOB, not a DELETE; the DELETE on this
        // path is sent by remove below.
        final HttpRequest req = createHttpRequestWithQueueContext(HttpMethodName.PUT,
            "/v1/queue",
            getCloudMJSClient().getQueueUuid(),
            cloudQueueJobRemoveRequest);
        req.addParameter("jobUuid", cloudQueueJobRemoveRequest.getJobUuid());
        req.addParameter("action", QueueAction.REMOVE_JOB.toString());
        return (CloudQueueJobRemoveResponse) getCloudMJSClient().executeRequestNew(req).getResponsePayload();
    }

    @Override
    public CloudQueueMetadataReadResponse metadataRead(final CloudQueueMetadataReadRequest cloudQueueMetadataReadRequest) {
        basicValidation(cloudQueueMetadataReadRequest);
        // No queue uuid is passed, so this read does not depend on the client having run ensure.
        final HttpRequest req = createHttpRequest(HttpMethodName.GET,
                                                    "/v1/queue",
                                                    null /*queueUuid*/,
                                                    cloudQueueMetadataReadRequest);
        return (CloudQueueMetadataReadResponse) getCloudMJSClient().executeRequestNew(req).getResponsePayload();
    }

    @Override
    public CloudQueueRemoveResponse remove(final CloudQueueRemoveRequest cloudQueueRemoveRequest) {
        basicValidation(cloudQueueRemoveRequest);

        final HttpRequest request = createHttpRequest(HttpMethodName.DELETE,
                                                        "/v1/queue",
                                                        null /*queueUuid*/,
                                                        cloudQueueRemoveRequest);

        // Queue criteria carry only a uuid, so each non-null entry adds one indexed parameter.
        addRequestMetadataCriteria(request, cloudQueueRemoveRequest.getCloudQueueMetadata());
        // allowRemoveAll is added only when set, so a null omits the parameter from the DELETE.
        if (cloudQueueRemoveRequest.getAllowRemoveAll() != null) {
            request.addParameter("allowRemoveAll",
                                 cloudQueueRemoveRequest.getAllowRemoveAll().toString());
        }
        return (CloudQueueRemoveResponse) getCloudMJSClient().executeRequestNew(request).getResponsePayload();
    }

    /**
     * Array position becomes the parameter index, and null entries are skipped without
     * renumbering, so [a, null, b] produces uuid parameters at indices 0 and 2. A null array adds
     * nothing.
     */
    private void addRequestMetadataCriteria(final HttpRequest request, final CloudQueueMetadata[] criteriaList) {
        if (criteriaList == null) {
            return;
        }

        for (int index = 0; index < criteriaList.length; index++) {
            final CloudQueueMetadata criteria = criteriaList[index];
            if (criteria != null) {
                addCriteriaParam(request, index, "uuid", criteria.getUuid());
            }
        }
    }
}
