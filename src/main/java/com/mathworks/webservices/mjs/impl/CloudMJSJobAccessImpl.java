/*
 * Implements job operations on the /v1/jobs endpoint. create and update send jobs as a
 * JAXB-marshalled XML CloudJobList body. read, metadataRead and remove send only query parameters
 * built from metadata criteria. Every method first passes its request to basicValidation, then
 * builds the HTTP request with helpers inherited from BaseServiceImpl, executes it through the
 * shared CloudMJSClientImpl and casts the response payload to the expected response type. update
 * splits its jobs into batches sized by the server configuration and merges the per-batch
 * responses into one.
 */
package com.mathworks.webservices.mjs.impl;

import com.mathworks.webservices.mjs.core.http.EntityEnclosingRequest;
import com.mathworks.webservices.client.core.http.HttpMethodName;
import com.mathworks.webservices.client.core.http.HttpRequest;
import com.mathworks.webservices.mjs.CloudMJSJobAccess;
import com.mathworks.webservices.mjs.exception.ContentIsEmptyException;
import com.mathworks.webservices.mjs.exception.ContentListEmptyException;
import com.mathworks.webservices.mjs.model.ErrorReturn;
import com.mathworks.webservices.mjs.model.ProgressReporter;
import com.mathworks.webservices.mjs.model.job.CloudJob;
import com.mathworks.webservices.mjs.model.job.CloudJobList;
import com.mathworks.webservices.mjs.model.job.CloudJobMetadata;
import com.mathworks.webservices.mjs.model.job.JobUpdateProgressReport;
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXB;

public class CloudMJSJobAccessImpl extends BaseServiceImpl implements CloudMJSJobAccess {

    public CloudMJSJobAccessImpl(final CloudMJSClientImpl cloudMJSClient) {
        super(cloudMJSClient);
    }

    @Override
    public CloudJobCreateResponse create(final CloudJobCreateRequest cloudJobCreateRequest) {
        // Validation runs before any body is built, so a request without a job fails with
        // ContentIsEmptyException and nothing is sent.
        basicValidation(cloudJobCreateRequest);
        if (cloudJobCreateRequest.getCloudJob() == null) {
            throw new ContentIsEmptyException("CloudJob content cannot be empty");
        }

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final CloudJobList jobList = new CloudJobList();
        // The single job is wrapped in a one-element list because the body uses the same
        // CloudJobList shape that updateImpl sends for many jobs.
        jobList.setCloudJobList(Collections.singletonList(cloudJobCreateRequest.getCloudJob()));
        JAXB.marshal(jobList, outputStream);

        final EntityEnclosingRequest request = createEntityEnclosingRequest(outputStream,
                                                "application/xml",
                                                "/v1/jobs",
                                                null /*queueUuid*/,
                                                cloudJobCreateRequest);
        // updateExisting=false is the only difference from the request updateImpl builds for the
        // same path, content type and body shape.
        request.addParameter("updateExisting", "false");
        // The cast assumes the client returns a CloudJobCreateResponse payload for this request;
        // any other payload type raises ClassCastException here.
        return (CloudJobCreateResponse) getCloudMJSClient().executeRequestNew(request).getResponsePayload();
    }

    /**
     * Sends one batch of jobs as a single request. It does no validation of its own, so callers
     * must have checked the request and kept the batch within the server's per-request record
     * limit.
     */
    private CloudJobUpdateResponse updateImpl(final CloudJobUpdateRequest cloudJobUpdateRequest,
                                              final List<CloudJob> jobsToUpdate) {
        final CloudJobList cloudJobList = new CloudJobList();
        cloudJobList.setCloudJobList(jobsToUpdate);

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        JAXB.marshal(cloudJobList, outputStream);

        final EntityEnclosingRequest request = createEntityEnclosingRequest(outputStream,
                                                    "application/xml",
                                                    "/v1/jobs",
                                                    null /*queueUuid*/,
                                                    cloudJobUpdateRequest);

        request.addParameter("updateExisting", "true");
        return (CloudJobUpdateResponse) getCloudMJSClient().executeRequestNew(request).getResponsePayload();
    }

    @Override
    public CloudJobUpdateResponse update(final CloudJobUpdateRequest cloudJobUpdateRequest) {
        basicValidation(cloudJobUpdateRequest);
        // Both a null and a zero-length job array are rejected before any batch is sent.
        if (cloudJobUpdateRequest.getCloudJobs() == null
            || cloudJobUpdateRequest.getCloudJobs().length == 0) {
            throw new ContentListEmptyException("List of jobs cannot be null or empty");
        }

        final ProgressReporter<JobUpdateProgressReport> progressReporter = cloudJobUpdateRequest
                .getProgressReporter();
        int recordsCompleted = 0;
        // The batch size comes from the server configuration held by the client, not from the
        // request.
        final int maximumNumberOfVectorizedRecords =
                getCloudMJSClient()
                    .getConfigAccess()
                    .getServerConfiguration()
                    .getMaximumNumberOfVectorizedRecords();
        final List<CloudJob> allCouldJobs =
                Arrays.asList(cloudJobUpdateRequest.getCloudJobs());

        // Send the jobs in batches no larger than the server allows per request
        final List<List<CloudJob>> sublists =
                subLists(allCouldJobs, maximumNumberOfVectorizedRecords);
        // Results from every batch are gathered here in the order the batches were sent.
        final List<String> updatedUuids = new ArrayList<>(allCouldJobs.size());
        final List<ErrorReturn> errors = new ArrayList<>();
        for (final List<CloudJob> sublist : sublists) {
            // Batches are sent one after another. If one throws, the exception leaves update:
            // earlier batches have already been sent, and the results collected from them are not
            // returned.
            final CloudJobUpdateResponse cloudJobUpdateResponse =
                    updateImpl(cloudJobUpdateRequest, sublist);
            updatedUuids.addAll(cloudJobUpdateResponse.getUpdatedUuids());
            // A batch response may carry no error list; skipping null keeps the merged list
            // non-null.
            if (cloudJobUpdateResponse.getErrors() != null) {
                errors.addAll(cloudJobUpdateResponse.getErrors());
            }

            // Sums the sizes of the batches sent so far, so with batches of 100, 100 and 50 the
            // progress reports read 100, 200 and 250 of 250.
            recordsCompleted += sublist.size();

            // Progress is reported once per batch, after that batch's response has arrived.
            reportStatus(progressReporter,
                         new JobUpdateProgressReport(recordsCompleted, allCouldJobs.size()),
                         "jobUpdate");
        }

        // The caller receives one combined response in place of the per-batch ones; errors is set
        // even when it is empty.
        final CloudJobUpdateResponse cloudJobUpdateResponse = new CloudJobUpdateResponse();
        cloudJobUpdateResponse.setUpdatedUuids(updatedUuids);
        cloudJobUpdateResponse.setErrors(errors);

        return cloudJobUpdateResponse;
    }

    @Override
    public CloudJobReadResponse read(final CloudJobReadRequest cloudJobReadRequest) {
        basicValidation(cloudJobReadRequest);
        final HttpRequest request = createHttpRequestWithQueueContext(HttpMethodName.GET,
            "/v1/jobs",
            null /*queueUuid*/,
            cloudJobReadRequest);

        // A null criteria array adds no filter parameters to this GET.
        addRequestMetadataCriteria(request, cloudJobReadRequest.getCloudJobMetadata());
        return (CloudJobReadResponse) getCloudMJSClient().executeRequestNew(request).getResponsePayload();
    }

    @Override
    public CloudJobMetadataReadResponse metadataRead(final CloudJobMetadataReadRequest cloudJobMetadataReadRequest) {
        basicValidation(cloudJobMetadataReadRequest);
        final HttpRequest request = createHttpRequestWithQueueContext(HttpMethodName.GET,
            "/v1/jobs",
            null /*queueUuid*/,
            cloudJobMetadataReadRequest);

        addRequestMetadataCriteria(request, cloudJobMetadataReadRequest.getCloudJobMetadata());
        // metadataOnly=true is the only thing that separates this request from the one read sends.
        request.addParameter("metadataOnly", Boolean.TRUE.toString());
        return (CloudJobMetadataReadResponse) getCloudMJSClient().executeRequestNew(request).getResponsePayload();
    }

    @Override
    public CloudJobRemoveResponse remove(final CloudJobRemoveRequest cloudJobRemoveRequest) {
        basicValidation(cloudJobRemoveRequest);
        final HttpRequest request = createHttpRequestWithQueueContext(HttpMethodName.DELETE,
            "/v1/jobs",
            null /*queueUuid*/,
            cloudJobRemoveRequest);

        addRequestMetadataCriteria(request, cloudJobRemoveRequest.getCloudJobMetadata());
        // allowRemoveAll is sent only when set, so a null omits the parameter entirely.
        if (cloudJobRemoveRequest.getAllowRemoveAll() != null) {
            request.addParameter("allowRemoveAll",
                             cloudJobRemoveRequest.getAllowRemoveAll().toString());
        }
        return (CloudJobRemoveResponse) getCloudMJSClient().executeRequestNew(request).getResponsePayload();
    }

    /**
     * Turns each non-null entry into five indexed parameters through addCriteriaParam, using the
     * entry's array position as the index. Null entries are skipped without renumbering, so [a,
     * null, b] yields parameters for indices 0 and 2.
     */
    private void addRequestMetadataCriteria(final HttpRequest request, final CloudJobMetadata[] criteriaList) {
        if (criteriaList == null) {
            return;
        }

        for (int index = 0; index < criteriaList.length; index++) {
            final CloudJobMetadata criteria = criteriaList[index];
            if (criteria != null) {
                addCriteriaParam(request, index, "uuid", criteria.getUuid());
                addCriteriaParam(request, index, "queuenum", criteria.getQueuenum());
                addCriteriaParam(request, index, "sequence", criteria.getSequence());
                addCriteriaParam(request, index, "state", criteria.getState());
                addCriteriaParam(request, index, "type", criteria.getType());
            }
        }
    }

}
