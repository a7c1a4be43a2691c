/*
 * Drives MJSCloudConsoleClientImpl through the whole life of a hosted cluster and through its
 * error paths. One cluster is provisioned, started, queried, stopped and deleted under a random
 * token, and the reported state is checked after each step. The expect helper runs a call that may
 * throw WebServiceException and requires that exact exception class. Defaults fetched twice for
 * one token must be the same object.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.wsclients.ServiceErrorPassThroughException;
import com.mathworks.toolbox.distcomp.wsclients.WSAuthenticationFailureException;
import com.mathworks.toolbox.distcomp.wsclients.WSClusterNotFoundException;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;

import java.util.UUID;

import org.junit.Test;

/**
 * The cloud-console job: a hosted cluster made, started, stopped and deleted through the cloud
 * console client, and how the service's errors reach the caller.
 */
public class MJSCloudConsoleClientImplTest {

    private final MJSCloudConsoleClientImpl fClient = new MJSCloudConsoleClientImpl();
    /**
     * JUnit creates a new instance for each test method, so every test gets its own token and
     * never sees another test's clusters.
     */
    private final String fToken = UUID.randomUUID().toString();

    @Test
    public void aClusterIsCreatedStartedStoppedAndDeleted() throws Exception {
        final CloudConsoleClusterInfo created = fClient.provisionHostedCluster(fToken, "c1", "q", "e", 8);
        final String id = created.getClusterID();
        // A newly provisioned cluster reports STOPPED until startCluster is called.
        assertEquals("STOPPED", created.getClusterState());
        assertEquals("R2015b", created.getMatlabReleaseVersion().getMatlabVersion());
        fClient.startCluster(id, fToken, "e");
        final CloudConsoleClusterDetails details = fClient.getClusterDetails(id, fToken);
        assertEquals("READY", details.getClusterState());
        assertEquals("localhost", details.getClusterHeadNodeDNSName());
        fClient.stopCluster(id, fToken);
        // This token owns only the one cluster, so index 0 is the cluster created above.
        assertEquals("STOPPED", fClient.discoverMyClusters(fToken)[0].getClusterState());
        fClient.deleteCluster(id, fToken);
        // After deletion the token owns no clusters, and the call returns an empty array rather
        // than null.
        assertEquals(0, fClient.discoverMyClusters(fToken).length);
    }

    @Test
    public void serviceErrorsBecomeTheClientsExceptions() throws Exception {
        expect(WSClusterNotFoundException.class, () -> fClient.startCluster("none", fToken, "e"));
        expect(WSAuthenticationFailureException.class, () -> fClient.discoverMyClusters(""));
        // Differs from the successful provision only in its name and size, yet the service's error
        // must reach the caller as a ServiceErrorPassThroughException.
        expect(ServiceErrorPassThroughException.class, () -> fClient.provisionHostedCluster(fToken, "c", "q", "e", 5));
    }

    @Test
    public void defaultsAreAskedOncePerToken() throws Exception {
        // assertSame checks identity, so the second call must return the cached object, not a new
        // equal one.
        assertSame(fClient.getHostedDefaults(fToken), fClient.getHostedDefaults(fToken));
        assertEquals(4, fClient.getHostedDefaults(fToken).getClusterSize());
    }

    /**
     * Runnable cannot throw checked exceptions, so this interface lets the lambdas throw
     * WebServiceException.
     */
    private interface Call {
        void run() throws WebServiceException;
    }

    private static void expect(final Class<? extends WebServiceException> type, final Call call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (final WebServiceException e) {
            // Comparing classes demands the exact type, so a subclass or a parent class fails the
            // test.
            assertEquals(type, e.getClass());
        }
    }
}
