package com.mathworks.webservices.mjs.impl;

import static com.mathworks.webservices.mjs.model.CloudMJSProtocolConstants.ALLOW_REMOVE_ALL;
import static com.mathworks.webservices.mjs.model.CloudMJSProtocolConstants.JOB_UUID;
import static com.mathworks.webservices.mjs.model.CloudMJSProtocolConstants.METADATA_ONLY;
import static com.mathworks.webservices.mjs.model.CloudMJSProtocolConstants.SEQUENCE;
import static com.mathworks.webservices.mjs.model.CloudMJSProtocolConstants.STATE;
import static com.mathworks.webservices.mjs.model.CloudMJSProtocolConstants.TASKS_RESOURCE;
import static com.mathworks.webservices.mjs.model.CloudMJSProtocolConstants.UPDATE_EXISTING;
import static com.mathworks.webservices.mjs.model.CloudMJSProtocolConstants.UUID;

import com.mathworks.webservices.mjs.core.http.EntityEnclosingRequest;
import com.mathworks.webservices.client.core.http.HttpMethodName;
import com.mathworks.webservices.client.core.http.HttpRequest;
import com.mathworks.webservices.mjs.CloudMJSTaskAccess;
import com.mathworks.webservices.mjs.exception.ContentListEmptyException;
import com.mathworks.webservices.mjs.model.ErrorReturn;
import com.mathworks.webservices.mjs.model.ProgressReporter;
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
import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.CloudTaskList;
import com.mathworks.webservices.mjs.model.task.CloudTaskMetadata;
import com.mathworks.webservices.mjs.model.task.TaskCreateProgressReport;
import com.mathworks.webservices.mjs.model.task.TaskUpdateProgressReport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXB;

/**
 * Implements the interface {@link com.mathworks.webservices.mjs.CloudMJSTaskAccess}
 */
public class CloudMJSTaskAccessImpl extends BaseServiceImpl implements CloudMJSTaskAccess {
    /**
     * @param cloudMJSClient
     *            the client to which this task access instance belongs
     */
    public CloudMJSTaskAccessImpl(final CloudMJSClientImpl cloudMJSClient) {
        super(cloudMJSClient);
    }

    @Override
    public CloudTaskCreateResponse create(final CloudTaskCreateRequest cloudTaskCreateRequest) {
        basicValidation(cloudTaskCreateRequest);
        // The empty check comes before the server configuration is fetched, so a null or empty
        // task array fails without any remote call.
        if (cloudTaskCreateRequest.getCloudTasks() == null || cloudTaskCreateRequest.getCloudTasks().length == 0) {
            throw new ContentListEmptyException("List of tasks to be created cannot be null or empty");
        }
        // Obtain the number of tasks that can be vectorized in one request,
        // vectorize the operation if necessary and report aggregate progress back to the client
        ProgressReporter<TaskCreateProgressReport> progressReporter = cloudTaskCreateRequest.getProgressReporter();
        // This server limit caps how many tasks go into one request body. Changing how it is read
        // changes the number of HTTP calls.
        int maxVectorizedSize =
                getCloudMJSClient().getConfigAccess().getServerConfiguration().getMaximumNumberOfVectorizedRecords();
        // Get a list with all the tasks to be created
        List<CloudTask> fullMetadataList = Arrays.asList(cloudTaskCreateRequest.getCloudTasks());
        // Now generate the request sub-lists
        // based on the number of tasks that can be vectorized
        List<List<CloudTask>> createTasksTasksSubLists = subLists(fullMetadataList, maxVectorizedSize);
        // Create a list to return in which we will store the metadata of the created tasks
        List<CloudTaskMetadata> createdTaskMetadata = new ArrayList<CloudTaskMetadata>(fullMetadataList.size());
        // Create the list where the errors to be returned to the client will be stored
        List<ErrorReturn> errors = new ArrayList<ErrorReturn>();
        TaskCreateProgressReport status = new TaskCreateProgressReport(0L, fullMetadataList.size());
        // Batches go out one request at a time, in the order subLists returns them. If a request
        // throws, the results gathered from earlier batches are lost with the exception.
        for (List<CloudTask> taskList : createTasksTasksSubLists) {
            // Marshal the CloudTasks into the request body
            CloudTaskList cloudTaskList = new CloudTaskList();
            cloudTaskList.setCloudTaskList(taskList);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            JAXB.marshal(cloudTaskList, outputStream);

            // Assemble the request
            EntityEnclosingRequest request =
                    createEntityEnclosingRequest(outputStream, "application/xml", TASKS_RESOURCE, null,
                            cloudTaskCreateRequest);
            // Carry out a request and obtain a response object
            CloudTaskCreateResponse response =
                    (CloudTaskCreateResponse) this.getCloudMJSClient().executeRequestNew(request).getResponsePayload();
            // Add the partial results to the global results
            createdTaskMetadata.addAll(response.getCreatedTaskMetadata());
            // Per-task failures from each batch are collected, not thrown, so the caller gets
            // partial success plus the error list from every batch.
            errors.addAll(response.getErrors());
            // Progress counts tasks sent, not tasks created. Per-task failures in the errors list
            // still advance it. For batches of 100, 100 and 50, the reports read 100/250, 200/250
            // and 250/250.
            status = new TaskCreateProgressReport(status.getUnitsCompleted() + taskList.size(), fullMetadataList.size());
            // Report the intermediate aggregate status
            reportStatus(progressReporter, status, "taskCreate");
        }
        // a create response object will be returned
        CloudTaskCreateResponse response = new CloudTaskCreateResponse();
        response.setCreatedTaskMetadata(createdTaskMetadata);
        response.setErrors(errors);
        return response;
    }

    @Override
    public CloudTaskUpdateResponse update(final CloudTaskUpdateRequest cloudTaskUpdateRequest) {
        basicValidation(cloudTaskUpdateRequest);
        // The empty check comes before the server configuration is fetched, so an empty update
        // makes no remote call.
        if (cloudTaskUpdateRequest.getCloudTasks() == null || cloudTaskUpdateRequest.getCloudTasks().length == 0) {
            throw new ContentListEmptyException("List of tasks to be updated cannot be null or empty");
        }
        // Obtain the number of tasks that can be vectorized in one request,
        // vectorize the operation if necessary and report aggregate progress back to the client
        ProgressReporter<TaskUpdateProgressReport> progressReporter = cloudTaskUpdateRequest.getProgressReporter();
        int maxVectorizedSize =
                getCloudMJSClient().getConfigAccess().getServerConfiguration().getMaximumNumberOfVectorizedRecords();
        // Get a list with all the tasks to be updated
        List<CloudTask> fullMetadataList = Arrays.asList(cloudTaskUpdateRequest.getCloudTasks());
        // Now generate the request sub-lists
        // based on the number of tasks that can be vectorized
        List<List<CloudTask>> updateTasksTasksSubLists = subLists(fullMetadataList, maxVectorizedSize);
        // Create a list to return in which we will store the UUIDs affected by this operation
        List<String> updatedTaskUuids = new ArrayList<String>(fullMetadataList.size());
        // Create the list where the errors to be returned to the client will be stored
        List<ErrorReturn> errors = new ArrayList<ErrorReturn>();
        TaskUpdateProgressReport status = new TaskUpdateProgressReport(0L, fullMetadataList.size());
        for (List<CloudTask> taskList : updateTasksTasksSubLists) {
            // Marshal the CloudTasks into the request body
            CloudTaskList cloudTaskList = new CloudTaskList();
            cloudTaskList.setCloudTaskList(taskList);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            JAXB.marshal(cloudTaskList, outputStream);

            // Assemble the request
            EntityEnclosingRequest request =
                    createEntityEnclosingRequest(outputStream, "application/xml", TASKS_RESOURCE, null,
                            cloudTaskUpdateRequest);
            // Add the updateExisting parameter to indicate that this is a TaskUpdate
            request.addParameter(UPDATE_EXISTING, Boolean.TRUE.toString());
            // Carry out a request and obtain a response object
            CloudTaskUpdateResponse response =
                    (CloudTaskUpdateResponse) this.getCloudMJSClient().executeRequestNew(request).getResponsePayload();
            // Add the partial results to the global results
            updatedTaskUuids.addAll(response.getUpdatedUuids());
            errors.addAll(response.getErrors());
            // As in create, progress advances by the size of the batch sent, whatever the server
            // reported for each task.
            status = new TaskUpdateProgressReport(status.getUnitsCompleted() + taskList.size(), fullMetadataList.size());
            // Report the intermediate aggregate status
            reportStatus(progressReporter, status, "taskUpdate");
        }
        // Now that the operation has concluded, return the results to the client
        CloudTaskUpdateResponse response = new CloudTaskUpdateResponse();
        response.setUpdatedUuids(updatedTaskUuids);
        response.setErrors(errors);
        return response;
    }

    @Override
    public CloudTaskReadResponse read(final CloudTaskReadRequest cloudTaskReadRequest) {
        basicValidation(cloudTaskReadRequest);
        // Create the http request
        HttpRequest request = createHttpRequestWithQueueContext(HttpMethodName.GET, TASKS_RESOURCE, null, cloudTaskReadRequest);
        // Add the metadata criteria to the request parameter list
        addRequestMetadataCriteria(request, cloudTaskReadRequest.getCloudTaskMetadata());
        // Carry out a request and obtain a response object
        CloudTaskReadResponse cloudTaskReadResponse = (CloudTaskReadResponse) this.getCloudMJSClient().executeRequestNew(request).getResponsePayload();
        return cloudTaskReadResponse;
    }

    @Override
    public CloudTaskMetadataReadResponse metadataRead(final CloudTaskMetadataReadRequest cloudTaskMetadataReadRequest) {
        basicValidation(cloudTaskMetadataReadRequest);
        // Create the http request
        HttpRequest request = createHttpRequestWithQueueContext(HttpMethodName.GET, TASKS_RESOURCE, null, cloudTaskMetadataReadRequest);
        // Add the metadata criteria to the request parameter list
        addRequestMetadataCriteria(request, cloudTaskMetadataReadRequest.getCloudTaskMetadata());
        // Explicitly add the metadataOnly parameter
        request.addParameter(METADATA_ONLY, Boolean.TRUE.toString());
        // Carry out a request and obtain a response object
        CloudTaskMetadataReadResponse cloudTaskMetadataReadResponse =
                (CloudTaskMetadataReadResponse) this.getCloudMJSClient().executeRequestNew(request).getResponsePayload();
        return cloudTaskMetadataReadResponse;
    }

    @Override
    public CloudTaskRemoveResponse remove(final CloudTaskRemoveRequest cloudTaskRemoveRequest) {
        basicValidation(cloudTaskRemoveRequest);
        // Create the http request
        HttpRequest request = createHttpRequestWithQueueContext(HttpMethodName.DELETE, TASKS_RESOURCE, null, cloudTaskRemoveRequest);
        // Add the metadata criteria to the request parameter list
        addRequestMetadataCriteria(request, cloudTaskRemoveRequest.getCloudTaskMetadata());
        // Add allowRemoveAll to the request if set
        if (cloudTaskRemoveRequest.getAllowRemoveAll() != null) {
            request.addParameter(ALLOW_REMOVE_ALL, cloudTaskRemoveRequest.getAllowRemoveAll().toString());
        }
        // Carry out a request and obtain a response object
        CloudTaskRemoveResponse cloudTaskRemoveResponse =
                (CloudTaskRemoveResponse) this.getCloudMJSClient().executeRequestNew(request).getResponsePayload();
        return cloudTaskRemoveResponse;
    }

    /**
     * Add the request parameters that contain the values with which this
     * request is to be performed.
     * 
     * @param httpRequest
     *            the http request being constructed
     * @param taskMetadataList
     *            the task metadata criteria as a list.
     */
    private void addRequestMetadataCriteria(final HttpRequest httpRequest, CloudTaskMetadata[] taskMetadataList) {
        // Return if there are no criteria to add
        if (taskMetadataList == null) {
            return;
        }
        // Traverse all the metadata criteria and add parameters to the request
        for (int index = 0; index < taskMetadataList.length; index++) {
            CloudTaskMetadata currentMetadata = taskMetadataList[index];
            // Null entries are skipped but the index still advances, so the criteria numbering can
            // have gaps. For [a, null, b], parameters are sent for indexes 0 and 2 only.
            if (currentMetadata == null) {
                // skip metadata objects that are null
                continue;
            }
            // Now add those metadata parameters that are necessary to this request
            addCriteriaParam(httpRequest, index, UUID, currentMetadata.getUuid());
            addCriteriaParam(httpRequest, index, JOB_UUID, currentMetadata.getJobUuid());
            addCriteriaParam(httpRequest, index, SEQUENCE, currentMetadata.getSequence());
            addCriteriaParam(httpRequest, index, STATE, currentMetadata.getState());
        }
    }
}
