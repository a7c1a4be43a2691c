/*
 * Status entry for a host's daemon, made by one of three factories: one that answered, one that
 * could not be asked, and one of another version. It keeps the version, whether the host was
 * reachable, a problem text, and the job managers and workers that code in this package adds.
 * toString joins these into one line.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.util.Version;

import java.util.TreeSet;

/**
 * A {@link ServiceInfo} describing the cluster daemon of a host, which runs the cluster's services
 * there: its version and the services it runs, or why it could not be asked.
 */
public final class MDCSServiceInfo extends ServiceInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Every daemon entry shares this name, so two daemons are ordered by host in compareTo.
     */
    private static final String SERVICE_NAME = "mdce";

    private final String fVersion;
    private final boolean fHostReachable;
    private final String fProblem;
    /**
     * TreeSets keep names sorted and drop duplicates, so toString prints each name once and in
     * order.
     */
    private final TreeSet<String> fJobManagerNames = new TreeSet<String>();
    private final TreeSet<String> fWorkerNames = new TreeSet<String>();

    private MDCSServiceInfo(final Host host, final ServiceStatus status, final String version,
                            final boolean hostReachable, final String problem) {
        super(SERVICE_NAME, host, status);
        fVersion = version;
        fHostReachable = hostReachable;
        fProblem = problem;
    }

    /**
     * The daemon that answers, on the host asked for by the given name.
     */
    public static MDCSServiceInfo createRunningInfo(final Host host) {
        // Records this process's own version and no problem text, so toString shows no
        // reachability part.
        return new MDCSServiceInfo(host, ServiceStatus.RUNNING, Version.VERSION_STRING, true, null);
    }

    /**
     * A daemon that could not be asked.
     *
     * @param hostReachable whether the host's name could be resolved at least
     */
    public static MDCSServiceInfo createUnknownInfo(final Host host, final Throwable problem, final boolean hostReachable) {
        // String.valueOf turns a null message into the text "null", so fProblem is never null here
        // and toString always shows the reachability and problem.
        return new MDCSServiceInfo(host, ServiceStatus.UNKNOWN, null, hostReachable, String.valueOf(problem.getMessage()));
    }

    /**
     * A daemon that answered that it is of another version.
     */
    public static MDCSServiceInfo createUnsupportedVersionInfo(final Host host, final VersionMismatchException problem,
                                                               final boolean hostReachable, final String remoteVersion) {
        // If the exception has no message, fProblem is null and toString leaves out the
        // reachability part.
        return new MDCSServiceInfo(host, ServiceStatus.UNSUPPORTED_VERSION, remoteVersion, hostReachable, problem.getMessage());
    }

    /**
     * @return the host name that the status was asked for with.
     */
    public String getUserSpecifiedHostName() {
        return getHost().getHostname();
    }

    /**
     * Package-private: only code in this package adds names. Adding the same name twice has no
     * further effect.
     */
    void addJobManagerName(final String name) {
        fJobManagerNames.add(name);
    }

    void addWorkerName(final String name) {
        fWorkerNames.add(name);
    }

    @Override
    protected ServiceType getServiceType() {
        // Null ranks the daemon before every typed service in ServiceInfo.compareTo.
        return null;
    }

    @Override
    public String toString() {
        String retval = "Daemon:      " + super.toString();
        if (fVersion != null) {
            retval = retval + " | version " + fVersion;
        }
        // The lists of job managers and workers are shown only for a daemon that answered.
        if (getStatus() == ServiceStatus.RUNNING) {
            retval = retval + " | job managers " + fJobManagerNames + " | workers " + fWorkerNames;
        }
        if (fProblem != null) {
            retval = retval + " | host reachable: " + fHostReachable + " | " + fProblem;
        }
        return retval;
    }
}
