/*
 * Points a job manager on the local host at cloud storage. At run time it looks up the named job
 * manager and switches its storage to a GDS factory built from the endpoint, login token and queue
 * ID. The remote hostname is set after construction and only chooses which pre-run message is
 * shown.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.service.UnicastServiceNotFoundException;
import com.mathworks.toolbox.distcomp.storage.cloud.GDSStorageFactory;

public class ProvisionCommand extends MDCSCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Used when no job manager could be found on the server.
     */
    public static final TestedJobManager[] EMPTY_TESTED_JOB_MANAGERS = new TestedJobManager[0];

    /**
     * Remote hostname.
     */
    private String fRemoteHostname = "";

    /**
     * Set by the constructor, except that an empty job manager name is replaced in run().
     */
    private String fEndPoint = "";
    private String fLoginToken = "";
    private String fQueueID = "";
    private String fJobManagerName = "";

    public ProvisionCommand(final String endPoint, final String loginToken, final String queueID, final String jobMangerName) {
        fEndPoint = endPoint;
        fLoginToken = loginToken;
        fQueueID = queueID;
        fJobManagerName = jobMangerName;
    }

    /**
     * A null hostname is stored as empty, so getPreRunDescription can call isEmpty without a null
     * check.
     */
    void setRemoteHostname(final String remoteHostname) {
        if (remoteHostname != null) {
            fRemoteHostname = remoteHostname;
        } else {
            fRemoteHostname = "";
        }
    }

    /**
     * An empty hostname selects the local-host message, and any other value is inserted into the
     * running message.
     */
    public String getPreRunDescription() {
        if (fRemoteHostname.isEmpty()) {
            return (new RunningOnLocalHostMessage()).getLocalizedMessage();
        } else {
            return (new RunningMessage(fRemoteHostname)).getLocalizedMessage();
        }
    }

    public MDCSCommandResults run() throws Exception {
        // With no configured name, the default job manager name system property is used. If that
        // property is unset, the name becomes null.
        if (fJobManagerName.isEmpty()) {
            fJobManagerName = System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name");
        }

        // Get the job manager, and provision it with GDS
        TestedJobManager[] jobManagers;
        // Searches only on localhost, and a missing service is treated the same as finding no job
        // managers.
        try {
            jobManagers = ServiceAccessor.getJobManagers("localhost", fJobManagerName);
        } catch (UnicastServiceNotFoundException e) {
            jobManagers = EMPTY_TESTED_JOB_MANAGERS;
        }

        assert jobManagers.length < 2 : "There cannot be more than one job manager with the same name on the same host";
        // Zero matches stop the command with an exception naming the sought job manager. Otherwise
        // the first entry is used.
        if (jobManagers.length < 1) {
            throw new NoJobManagersFoundException(fJobManagerName);
        }

        final TestedJobManager jobManager = jobManagers[0];
        // The client gets the trivial credential consumer and a single-user credential store
        // before its storage is switched to GDS.
        ProxiedJobManagerClient manager = new ProxiedJobManagerClient(jobManager, createCredentialConsumerFactory(), new SingleUserCredentialStore());
        manager.changeStorage(new GDSStorageFactory(fEndPoint, fLoginToken, fQueueID));

        return new DisplayableResultsImpl(null, null, null);
    }

    /**
     * Both timings are in milliseconds, a 10000 ms limit and a 2000 ms gap, a ratio of five tries.
     */
    public int maxTimeForRemoteTries() {
        return 10000;
    }

    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }

    private static CredentialConsumerFactory createCredentialConsumerFactory() {
        return CredentialConsumerFactory.TRIVIAL_FACTORY;
    }


    /**
     * Builds a fresh message ID from the stored name on each call, for both the plain and the
     * localized form.
     */
    private static final class NoJobManagersFoundException extends ControlMessageException {

        private final String fJobManagerName;


        private NoJobManagersFoundException(final String jobManagerName) {
            fJobManagerName = jobManagerName;
        }


        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.NoJobManagerFound(fJobManagerName);
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.NoJobManagerFound(fJobManagerName);
        }
    }


    /**
     * Pre-run message used when no remote hostname was configured.
     */
    private static final class RunningOnLocalHostMessage extends ControlMessage {

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.RunningProvisionCommandOnLocalHost();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.RunningProvisionCommandOnLocalHost();
        }

    }



    /**
     * Pre-run message that includes the configured remote hostname.
     */
    private static final class RunningMessage extends ControlMessage {

        private final String fHostname;

        private RunningMessage(final String hostname) {
            fHostname = hostname;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.RunningProvisionCommand(fHostname);
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.RunningProvisionCommand(fHostname);
        }

    }


}
