/*
 * Wraps a job manager and runs its version, one-way and two-way tests once, in the constructor,
 * storing the three results for the getters. Creating one therefore makes remote calls and blocks
 * until the tests finish.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.test.TwoWayCommTester;

/**
 * A job manager tested once, when it is wrapped: its version (when it came as a proxy of its
 * service, which carries the version of its origin); the client reaching the job manager (one
 * way); the job manager calling the client back and fetching data from the client's data store
 * (two way). Each test is tried only when the one before passed.
 */
public final class TestedJobManagerProxy extends ForwardingJobManagerProxy implements TestedJobManager {

    private final boolean fVersionOk;
    private final boolean fOneWayOk;
    private final boolean fTwoWayOk;

    private TestedJobManagerProxy(final JobManagerLocal jobManager) {
        super(jobManager);
        fVersionOk = isCompatible(jobManager);
        // Each test runs only if the one before passed, so a failed version check makes no remote
        // call at all and leaves all three results false.
        fOneWayOk = fVersionOk && isReachable(jobManager);
        fTwoWayOk = fOneWayOk && TwoWayCommTester.testTwoWayCommunication(jobManager, new CommTestInfo())
            && TwoWayCommTester.testTwoWayDataStoreCommunication(jobManager);
    }

    public static TestedJobManager create(final JobManagerLocal jobManager) {
        return new TestedJobManagerProxy(jobManager);
    }

    private static boolean isCompatible(final JobManagerLocal jobManager) {
        JobManagerLocal innermost = jobManager;
        // Unwraps every forwarding layer, since only the innermost object can be a DistcompProxy
        // that knows its version; anything that is not one is taken as compatible.
        while (innermost instanceof ForwardingJobManagerProxy) {
            innermost = ((ForwardingJobManagerProxy) innermost).getProxiedObject();
        }
        return !(innermost instanceof DistcompProxy) || ((DistcompProxy) innermost).isCompatibleVersion();
    }

    private static boolean isReachable(final JobManagerLocal jobManager) {
        try {
            return jobManager.getName() != null;
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(java.util.logging.Level.FINE, "The job manager could not be reached", e);
            return false;
        }
    }

    @Override
    public boolean isOk() {
        // Because the tests chain, this always equals fTwoWayOk alone.
        return fVersionOk && fOneWayOk && fTwoWayOk;
    }

    @Override
    public boolean isVersionOk() {
        return fVersionOk;
    }

    @Override
    public boolean isOneWayCommunicationOk() {
        return fOneWayOk;
    }

    @Override
    public boolean isTwoWayCommunicationOk() {
        return fTwoWayOk;
    }
}
