/*
 * Runs on the daemon's host. It names the host, walks the services that the checkpoint folders
 * record, and sorts them into running job managers, running workers and stopped services. It packs
 * these with the daemon's own running info and process id. The sender sets
 * produceStatusRequestResponse and setUserSpecifiedHostName before sending, and both values are
 * serialized with the command. Its retry settings make CommandSender try to connect every 2
 * seconds for up to 10.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequestResponse;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks the cluster daemon of a host for the status of the services there. Level 0 asks only
 * whether the daemon runs; a higher level also reports each job manager and worker that the
 * daemon has started, running or stopped. The results are {@link StatusResults} to display, or
 * the {@link StatusRequestResponse} that a status request takes.
 */
public final class StatusCommand extends MDCSCommand {

    private static final long serialVersionUID = 1L;

    /**
     * 0 reports only the daemon; any positive level adds the services.
     */
    private final int fLevel;
    /**
     * False by default, so the results are StatusResults unless this is set.
     */
    private boolean fProduceStatusRequestResponse;
    private String fUserSpecifiedHostName;

    public StatusCommand(final int level) {
        fLevel = level;
    }

    /**
     * @param produce whether the results are the {@link StatusRequestResponse} rather than
     *        {@link StatusResults}
     */
    public void produceStatusRequestResponse(final boolean produce) {
        fProduceStatusRequestResponse = produce;
    }

    /**
     * @param hostName the name that the host was asked for by; else the daemon's host name is used
     */
    public void setUserSpecifiedHostName(final String hostName) {
        fUserSpecifiedHostName = hostName;
    }

    @Override
    public String getPreRunDescription() {
        return "";
    }

    /**
     * Runs on the daemon's host.
     */
    @Override
    public MDCSCommandResults run() throws Exception {
        // The host name system property wins; otherwise the local host's own name is used.
        final String hostName = System.getProperty(SystemPropertyNames.HOST_NAME, InetAddress.getLocalHost().getHostName());
        // The first name is the one shown, the asked-for name when one was set; the second is the
        // host's real name.
        final Host host = new Host(fUserSpecifiedHostName != null ? fUserSpecifiedHostName : hostName, hostName);
        final List<JobManagerNodeInfo> jobManagers = new ArrayList<JobManagerNodeInfo>();
        final List<WorkerNodeInfo> workers = new ArrayList<WorkerNodeInfo>();
        final List<ServiceInfo> stopped = new ArrayList<ServiceInfo>();
        // At level 0 the three lists stay empty.
        if (fLevel > 0) {
            for (final CheckpointDirInfo service : CheckpointDirInfo.getServices()) {
                // name() gives the upper-case constant name, so the comparison ignores case.
                final boolean isJobManager = ServiceType.JOBMANAGER.name().equalsIgnoreCase(service.getServiceType());
                final boolean isWorker = ServiceType.WORKER.name().equalsIgnoreCase(service.getServiceType());
                if (service.isRunning() && isJobManager) {
                    // No worker registers with it: the job manager service itself is not on this host.
                    jobManagers.add(new JobManagerNodeInfo(service.getServiceName(), hostName, Collections.<String>emptyList()));
                } else if (service.isRunning() && isWorker) {
                    final ConfigFileWrapper configuration = service.getServiceConfiguration();
                    // Started from its configuration, the worker has not reached its job manager.
                    workers.add(new WorkerNodeInfo(service.getServiceName(), hostName,
                        configuration.getStringEntry("jobmanagerName"), configuration.getStringEntry("lookupHosts"),
                        null, false, false, null, null, null));
                } else if (isJobManager) {
                    // Only job managers and workers are reported as stopped; lookup and phoenix
                    // services match no branch and are left out, running or not.
                    stopped.add(new JobManagerServiceInfo(service.getServiceName(), host));
                } else if (isWorker) {
                    stopped.add(new WorkerServiceInfo(service.getServiceName(), host));
                }
            }
        }
        // The pid is that of this daemon process, narrowed to int.
        final MDCSCommandResults response = StatusRequestResponse.create(
            jobManagers.toArray(new JobManagerNodeInfo[0]), workers.toArray(new WorkerNodeInfo[0]),
            MDCSServiceInfo.createRunningInfo(host), stopped, (int) ProcessHandle.current().pid());
        // The cast relies on create returning a StatusRequestResponse; StatusResults only wraps it
        // for display.
        return fProduceStatusRequestResponse ? response : new StatusResults((StatusRequestResponse) response);
    }

    @Override
    public int maxTimeForRemoteTries() {
        // CommandSender.connect reads this together with the next method.
        return 10000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }

    @Override
    public String toString() {
        return "StatusCommand level " + fLevel;
    }
}
