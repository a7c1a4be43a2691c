/*
 * Each test gets a fresh CloudMJSService and a client logged in with a token, and the service is
 * stopped after the test, so a test sees only the jobs it creates. createJob and tasks build
 * request bodies, and expect checks the exact exception class that a call throws.
 */
package com.mathworks.webservices.mjs.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mathworks.webservices.mjs.CloudMJSClient;
import com.mathworks.webservices.mjs.exception.AuthenticationException;
import com.mathworks.webservices.mjs.exception.CloudMJSBaseException;
import com.mathworks.webservices.mjs.exception.IllegalNameException;
import com.mathworks.webservices.mjs.exception.MetadataEmptyException;
import com.mathworks.webservices.mjs.exception.NotLoggedInException;
import com.mathworks.webservices.mjs.exception.OperationAbortedException;
import com.mathworks.webservices.mjs.model.ProgressReporter.ProgressResponse;
import com.mathworks.webservices.mjs.model.job.CloudJob;
import com.mathworks.webservices.mjs.model.job.CloudJobMetadata;
import com.mathworks.webservices.mjs.model.request.CloudJobCreateRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobMetadataReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobRemoveRequest;
import com.mathworks.webservices.mjs.model.request.CloudLoginRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueDemoteRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueEnsureRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskCreateRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskUpdateRequest;
import com.mathworks.webservices.mjs.model.task.CloudTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.CloudMJSService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The cloud-mjs job: the cloud job manager client's jobs, tasks and queue over REST against the
 * service stand-in on loopback, the vectorized requests and the errors the client checks for or
 * maps from the service's error codes.
 */
public class CloudMJSClientImplTest {

    /**
     * A new instance is made before each test, and its endpoint is where every client here sends
     * requests.
     */
    private CloudMJSService fService;
    private CloudMJSClient fClient;

    @Before
    public void login() throws Exception {
        fService = new CloudMJSService();
        fClient = new CloudMJSClientImpl(fService.getEndpoint(), "test");
        final CloudLoginRequest login = new CloudLoginRequest();
        login.setLoginToken("token");
        // Every test starts logged in. The error test builds a separate client on the same
        // endpoint to see what happens without a login.
        fClient.login(login);
    }

    @After
    public void stop() {
        fService.stop();
    }

    /**
     * Creates one job of the given type and returns the first uuid the service reports as created.
     * A response with no created uuids would make get(0) throw IndexOutOfBoundsException.
     */
    private String createJob(final String type) {
        final CloudJob job = new CloudJob();
        job.setType(type);
        final CloudJobCreateRequest create = new CloudJobCreateRequest();
        create.setCloudJob(job);
        return fClient.getJobAccess().create(create).getCreatedUuids().get(0);
    }

    /**
     * Builds n pending tasks for the given job uuid. Nothing checks that the job exists, which the
     * unknown-job case relies on.
     */
    private CloudTask[] tasks(final String job, final int n) {
        final CloudTask[] tasks = new CloudTask[n];
        for (int i = 0; i < n; i++) {
            tasks[i] = new CloudTask();
            tasks[i].setJobUuid(job);
            tasks[i].setState("pending");
        }
        return tasks;
    }

    @Test(timeout = 30000)
    public void jobsTasksAndQueueGoThroughTheService() {
        // The queue is ensured before any job is created. The demote assertion expects the two new
        // jobs in it in creation order.
        final CloudQueueEnsureRequest queue = new CloudQueueEnsureRequest();
        queue.setQueueUuid("q");
        fClient.getQueueAccess().ensure(queue);
        final String first = createJob("independent");
        final String second = createJob("communicating");
        final CloudQueueDemoteRequest demote = new CloudQueueDemoteRequest();
        demote.setJobUuid(first);
        // Demoting first moves it behind second, so the queue order first, second becomes second,
        // first.
        assertEquals(Arrays.asList(second, first), fClient.getQueueAccess().demoteJob(demote).getQueuedJobUuids());

        final List<String> reports = new ArrayList<>();
        final CloudTaskCreateRequest create = new CloudTaskCreateRequest();
        create.setCloudTasks(tasks(first, 5));
        // Each report gives the cumulative units done out of the total. Returning CONTINUE lets
        // the create go on.
        create.setProgressReporter(report -> {
            reports.add(report.getUnitsCompleted() + "/" + report.getTotalUnits());
            return ProgressResponse.CONTINUE;
        });
        assertEquals(5, fClient.getTaskAccess().create(create).getCreatedTaskMetadata().size());
        // Five tasks come back as reports at 2/5, 4/5 and 5/5, so progress advances in steps of
        // two, with a last step of one.
        assertEquals(Arrays.asList("2/5", "4/5", "5/5"), reports);

        final CloudTask[] unknownJob = tasks("none", 1);
        // The same request now holds one task for a job uuid that does not exist. The service's
        // error code comes back in the response's errors rather than as an exception.
        create.setCloudTasks(unknownJob);
        assertEquals("PARENT_RESOURCE_DOES_NOT_EXIST", fClient.getTaskAccess().create(create).getErrors().get(0).getErrorCode());

        final CloudJobMetadata criteria = new CloudJobMetadata();
        criteria.setType("communicating");
        final CloudJobMetadataReadRequest read = new CloudJobMetadataReadRequest();
        // The criteria are an array of metadata, and type communicating matches only the second
        // job.
        read.setCloudJobMetadata(new CloudJobMetadata[] {criteria});
        assertEquals(second, fClient.getJobAccess().metadataRead(read).getCloudJobMetadata().get(0).getUuid());
    }

    @Test(timeout = 30000)
    public void anAbortingReporterStopsTheOperation() {
        final CloudTaskUpdateRequest update = new CloudTaskUpdateRequest();
        update.setCloudTasks(tasks(createJob("independent"), 3));
        // Returning ABORT to the first report ends the update with OperationAbortedException.
        update.setProgressReporter(report -> ProgressResponse.ABORT);
        expect(OperationAbortedException.class, () -> fClient.getTaskAccess().update(update));
    }

    @Test(timeout = 30000)
    public void errorsAreCheckedOrMappedFromTheServicesCodes() {
        expect(MetadataEmptyException.class, () -> fClient.getJobAccess().remove(new CloudJobRemoveRequest()));
        final CloudQueueEnsureRequest slash = new CloudQueueEnsureRequest();
        slash.setQueueUuid("a/b");
        // A slash in a queue name gives IllegalNameException.
        expect(IllegalNameException.class, () -> fClient.getQueueAccess().ensure(slash));
        // This second client on the same service never logged in, so a metadata read gives
        // NotLoggedInException. A login request without a token gives AuthenticationException.
        final CloudMJSClient notLoggedIn = new CloudMJSClientImpl(fService.getEndpoint(), "test");
        expect(NotLoggedInException.class, () -> notLoggedIn.getJobAccess().metadataRead(new CloudJobMetadataReadRequest()));
        expect(AuthenticationException.class, () -> notLoggedIn.login(new CloudLoginRequest()));
    }

    /**
     * Fails unless call throws a CloudMJSBaseException of exactly this class, so a subclass fails
     * the comparison. The AssertionError from fail is not a CloudMJSBaseException, so the catch
     * lets it through.
     */
    private static void expect(final Class<? extends CloudMJSBaseException> type, final Runnable call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (final CloudMJSBaseException e) {
            assertEquals(type, e.getClass());
        }
    }
}
