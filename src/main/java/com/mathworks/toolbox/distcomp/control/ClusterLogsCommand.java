package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.service.UnicastServiceNotFoundException;
import com.mathworks.toolbox.distcomp.worker.WorkerLocal;

import java.rmi.RemoteException;

/**
 * {@code ClusterLogsCommand} represents a request to get the root log location or the
 * log level of the services on the local host, or to set that log level.
 */
public class ClusterLogsCommand extends MDCSCommand {

    private static final long serialVersionUID = 1L;
    /**
     * Empty string, never null, stands for the local host, so getPreRunDescription can test
     * isEmpty without a null check.
     */
    private String fRemoteHostname = "";
    private String fAction = "";
    private String fJobManagerName = "";
    private int fLogLevel = 0;
    
    /**
     * Create a new instance of a {@code ClusterLogsCommand}.
     * 
     * @param fromClusterLogsAction a String representing the action
     * @param toLogLevel the log level to set
     * @param forName job manager name
     */
    public ClusterLogsCommand(String fromClusterLogsAction, int toLogLevel, String forName) {
       // Nothing is validated here. An action other than "getLocation", "setLevel" or "getLevel"
       // is only rejected inside run, after the service lookup, with
       // InvalidClusterLogCommandException.
       fAction = fromClusterLogsAction;
       fLogLevel = toLogLevel;
       fJobManagerName = forName;
    }
    
    /**
     * Set the hostname that the {@code run} method should send the command to.
     * 
     * @param hostname Fully qualified hostname or null to use {@code localhost}.
     */
    void setRemoteHostname(String hostname) {
        // Both null and the empty string select the local host.
        if (hostname != null) {
            fRemoteHostname = hostname;
        } else {
            fRemoteHostname = "";
        }
    }
    
    @Override
    public String getPreRunDescription() {
        // This only picks the message text. run never reads fRemoteHostname and always looks up
        // services on "localhost".
        if (fRemoteHostname.isEmpty()) {
            return (new RunningClusterLogLevelCommandOnLocalhostMessage()).getLocalizedMessage();
        } else {
            return (new RunningClusterLogLevelCommandMessage(fRemoteHostname)).getLocalizedMessage();
        }
    }      

    @Override
    public MDCSCommandResults run() throws Exception {
        final MDCSCommandResults results;
        
        // Short-cut getLocation -- no mdcs is required
        if (fAction.equals("getLocation")) {
            // getLocation returns before any service lookup, so it works with no job manager or
            // worker running. The value is null when the property is unset.
            results = ClusterLogsResults.create(System.getProperty("com.mathworks.toolbox.distcomp.logdir", null));
            return results;
        }
        // Is this jobmanager or worker
        if (fJobManagerName.isEmpty()) {
            // empty name falls back to the default
            fJobManagerName = System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name");
        }
        
        // always run on the local host
        TestedJobManager [] jobManagers;
        // By here an empty fJobManagerName has been replaced by the default name in the field
        // itself, so later toString output shows the default.
        try {
            jobManagers = ServiceAccessor.getJobManagers("localhost", fJobManagerName);
        } catch (UnicastServiceNotFoundException e) {
            // A missing service counts as zero job managers, so the worker fallback is still
            // tried.
            jobManagers = new TestedJobManager[0];
        }
        // Names are unique per host, so only jobManagers[0] is ever used.
        assert jobManagers.length < 2 : "There cannot be more than one job manager with the same name on the same host";
        // A job manager takes priority. Workers are only contacted when no job manager with this
        // name exists on the host.
        if (jobManagers.length > 0) {
            // We found a job manager
            results = runOnJobManager(jobManagers[0]);
        } else {
            // Are there any workers on this host?
            Object [] workers;
            try {
                // Unlike the job manager lookup, workers are looked up with an empty name rather
                // than fJobManagerName.
                workers = ServiceAccessor.getMLWorkers("localhost", "");
            } catch (UnicastServiceNotFoundException e) {
                workers = new Object[0];
            }
            if (workers.length < 1) {
                // Reached only when neither a job manager nor a worker is found. The error names
                // the (possibly defaulted) job manager name.
                throw new NoServicesFoundException(fJobManagerName);
            }
            // Run on the workers of this host
            results = runOnWorker((WorkerLocal[]) workers);
        }
        
        return results;
    }
    
    /**
     * Runs the command on the job manager.
     * 
     * @param theJobManager The {@code JobManager} the command should be executed on.
     * 
     * @return An {@code MDCSCommandResults} object, describing the results.
     */
    private MDCSCommandResults runOnJobManager(JobManagerLocal theJobManager) throws InvalidClusterLogCommandException, MJSException, RemoteException {
        // Make sure we have a valid command
        MDCSCommandResults res;
        // Only setLevel goes through this client. getLevel reads theJobManager directly, so the
        // credentials set up here matter only for the set path.
        JobManagerClient client = new ProxiedJobManagerClient(theJobManager, createCredentialConsumerFactory(), new SingleUserCredentialStore());
        if (fAction.equals("setLevel")) {
            client.setClusterLogLevel(fLogLevel);
            // The requested level is echoed back, not read back from the job manager.
            res = ClusterLogsResults.create(fLogLevel);
        } else if (fAction.equals("getLevel")) {
            res = ClusterLogsResults.create(theJobManager.getClusterLogLevel());
        } else {
            // An unknown action is only detected after a job manager was found, so with no
            // services NoServicesFoundException wins.
            throw new InvalidClusterLogCommandException(fAction);
        }
        return res;
    }
    
    /**
     * Runs the command on all workers.
     * 
     * @param theMLWorkers The {@code Worker}s the command should be executed on.
     * 
     * @return An {@code MDCSCommandResults} object, describing the results.
     */
    private MDCSCommandResults runOnWorker(WorkerLocal[] theMLWorkers) throws RemoteException, InvalidClusterLogCommandException, MJSException, NoServicesFoundException {
        // Make sure we have a valid command
        MDCSCommandResults res;
        // setLevel applies to every worker in order. An exception from one worker stops the loop,
        // and the earlier workers keep the new level.
        if (fAction.equals("setLevel")) {
            // Set the cluster log logLevel on each worker
            for (WorkerLocal mlCw : theMLWorkers) {
               mlCw.setLogLevel(fLogLevel);
             }
            // As on the job manager path, the result echoes the requested level.
            res = ClusterLogsResults.create(fLogLevel);
        } else if (fAction.equals("getLevel")) {
            // Get the first worker's cluster log logLevel
            res = ClusterLogsResults.create(theMLWorkers[0].getLogLevel());
         } else {
            throw new InvalidClusterLogCommandException(fAction);
        }
        return res;
   }

    private static CredentialConsumerFactory createCredentialConsumerFactory() {
        // Anonymous client only
        return CredentialConsumerFactory.TRIVIAL_FACTORY;
    }
    
    /*
     * (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.control.MDCSCommand#maxTimeForRemoteTries()
     */
    @Override
    public int maxTimeForRemoteTries() {
        // 10 seconds in milliseconds
        return 10 * 1000;
    }

    /*
     * (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.control.MDCSCommand#timeBetweenTriesInMilliSeconds()
     */
    @Override
    public int timeBetweenTriesInMilliSeconds() {
        // 2 seconds in milliseconds
        return 2 * 1000;
    }
    
    @Override
    public String toString() {
        // The text includes the host (empty for local) and fLogLevel even for the get actions,
        // where the level is unused.
        return (new ClusterLogsCommandMessage(fJobManagerName, fRemoteHostname, fLogLevel)).getLocalizedMessage();
    }
    
    /**
     * This exception is thrown when the command is not valid.
     */
    private static final class InvalidClusterLogCommandException
                               extends ControlMessageException {

        private final BaseMsgID fBaseMsgID;

        InvalidClusterLogCommandException(final String theAction) {
            // The rejected action string is embedded so the message shows which value was not
            // recognised.
            fBaseMsgID = new mjs.InvalidClusterLogCommand(theAction);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
             return fBaseMsgID;
        }  
    }
    
    /**
     * This is the base class for all cluster log level messages.
     */
    private abstract static class ClusterLevelLogMessage extends ControlMessage {
    }   
    
    /**
     * This message applies to the commands on a remote host.
     */
    private static final class RunningClusterLogLevelCommandMessage extends ClusterLevelLogMessage {

        private final BaseMsgID fBaseMsgID;

        RunningClusterLogLevelCommandMessage(final String theHostname) {
            fBaseMsgID = new mjs.RunningClusterLogLevelCommand(theHostname);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
             return fBaseMsgID;
        }
    }

    /**
     * This message applies to the case of a command on the local host.
     */
    private static final class RunningClusterLogLevelCommandOnLocalhostMessage extends ClusterLevelLogMessage {

        private final BaseMsgID fBaseMsgID;

        RunningClusterLogLevelCommandOnLocalhostMessage() {
            fBaseMsgID = new mjs.RunningClusterLogLevelCommandOnLocalhost();
        }

         @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
             return fBaseMsgID;
        }
    }
  
    /**
     * This message generally just records the command.
     */
    private static final class ClusterLogsCommandMessage extends ClusterLevelLogMessage {

        private final BaseMsgID fBaseMsgID;

        ClusterLogsCommandMessage(final String theJobmanagerName, final String theHostname, final int entry) {
            fBaseMsgID = new mjs.ClusterLogEntryCommand(theJobmanagerName, theHostname, Integer.toString(entry));
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
