/*
 * Stand-in for a job manager service of the cluster (the service is not in this tree): the
 * client's view of it. It answers its name, host and lookup URL; the communication tests reach
 * it unless it is made unreachable, when they fail as a lost connection would.
 */
package host;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

public final class JobManagerStandIn implements JobManagerLocal {
    private final String name;
    private final String lookupURL;
    private final boolean reachable;

    public JobManagerStandIn(String name, String lookupURL, boolean reachable) {
        this.name = name;
        this.lookupURL = lookupURL;
        this.reachable = reachable;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHostName() {
        return "localhost";
    }

    @Override
    public String getLookupURL() {
        return lookupURL;
    }

    @Override
    public String[] getAllHostAddresses() {
        return new String[] {"127.0.0.1"};
    }

    @Override
    public long getDataStoreMinLimit() {
        return 0;
    }

    @Override
    public void testCommunicationWithClient(CommTestInfo testInfo) throws RemoteException {
        if (!reachable) {
            throw new ConnectException("Connection refused to host: localhost");
        }
    }

    @Override
    public void testTwoWayDataStoreCommunication() throws RemoteException {
        testCommunicationWithClient(null);
    }

    @Override
    public void dispose() {
        System.out.println("disposed " + name);
    }

    @Override
    public String toString() {
        return "job manager " + name + " at " + lookupURL;
    }
}
