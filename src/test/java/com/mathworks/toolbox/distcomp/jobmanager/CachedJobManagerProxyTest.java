/*
 * Checks three things. First, CachedJobManagerProxy.create caches only job managers that pass
 * their tests, using accessors that count how often they are asked. Second, ServiceAccessor
 * reports no service on a port where no lookup service listens. Third, AdminUserRegistrar, given a
 * LookupService started here, finds a registered job manager and creates the administrator only
 * when its signer matches the public key written to the properties.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.auth.UnauthorisedUserException;
import com.mathworks.toolbox.distcomp.auth.modules.SignatureModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.service.UnicastServiceNotFoundException;
import com.mathworks.toolbox.distcomp.util.Accessor;

import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import host.JobManagerStandIn;
import host.LookupService;

import net.jini.core.discovery.LookupLocator;

import org.junit.Test;

/**
 * The job-manager-admin job: job managers found through the accessor are tested, and only those
 * that pass are served again from the cache; the admin user registrar finds the job manager in the
 * lookup service and makes the administrator with credentials signed with the key that the job
 * manager's start published.
 */
public class CachedJobManagerProxyTest {

    private static ServiceAccessor.AccessorFactory accessor(final AtomicInteger asked, final boolean reachable) {
        // The factory builds a new Accessor on every call, but all of them share the one counter.
        // The reachable flag decides, as the assertions show, whether the two-way communication
        // test passes.
        return () -> new Accessor() {
            @Override
            public Object[] getMLWorkers(final String name) {
                return new Object[0];
            }

            @Override
            public Object[] getJobManagers(final String name) {
                asked.incrementAndGet();
                return new Object[] {new JobManagerStandIn(name, "jini://head", reachable)};
            }
        };
    }

    @Test
    public void aJobManagerThatPassesItsTestsIsServedFromTheCache() throws Exception {
        // A random name means no cache entry left by another test under the same name can answer.
        final String name = "jm-" + UUID.randomUUID();
        final AtomicInteger asked = new AtomicInteger();
        final List<TestedJobManager> first = CachedJobManagerProxy.create("jini://head", name, accessor(asked, true));
        final List<TestedJobManager> second = CachedJobManagerProxy.create("jini://head", name, accessor(asked, true));
        // Two create calls with a single lookup show that the second call came from the cache.
        assertEquals(1, asked.get());
        assertTrue(first.get(0).isOk());
        assertEquals(name, second.get(0).getName());
        assertTrue(second.get(0).isOk());
    }

    @Test
    public void aJobManagerThatFailsItsTestsIsNotCached() throws Exception {
        final String name = "jm-" + UUID.randomUUID();
        final AtomicInteger asked = new AtomicInteger();
        // An unreachable job manager passes the version and one-way checks but fails the two-way
        // check. It is never cached, so each of the two creates asks again, giving a count of 2.
        for (int i = 0; i < 2; i++) {
            final TestedJobManager manager = CachedJobManagerProxy.create("jini://head", name, accessor(asked, false)).get(0);
            assertTrue(manager.isVersionOk());
            assertTrue(manager.isOneWayCommunicationOk());
            assertFalse(manager.isTwoWayCommunicationOk());
            assertFalse(manager.isOk());
        }
        assertEquals(2, asked.get());
    }

    @Test(timeout = 30000)
    public void aHostWithoutALookupServiceHasNoServices() throws Exception {
        final int port;
        // The port is closed again before use, so nothing is listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            ServiceAccessor.getJobManagers("jini://127.0.0.1:" + port, "jm");
            fail();
        } catch (final UnicastServiceNotFoundException e) {
            // The message id identifies the missing service; the 30-second timeout bounds the
            // lookup attempt.
            assertEquals("parallel:cluster:mjs:NoServiceFound", e.getMessageID());
        }
    }

    @Test(timeout = 60000)
    public void theRegistrarFindsTheJobManagerAndMakesTheAdministratorOnlyWithThePublishedKeysSignature() throws Exception {
        final SignatureModuleKeyPairImpl published = new SignatureModuleKeyPairImpl();
        // The public key of this pair is written to the properties; the job manager checks
        // administrator credentials against it.
        SignatureModuleKeyPairImpl.writePublicKeyToProperties(published.getPublicKey());
        final String lookupURL = "jini://localhost:" + freePort();
        final JobManagerStandIn jobManager = new JobManagerStandIn("jm-admin", lookupURL, true);
        // Try-with-resources stops the lookup service on exit, after the job manager has been
        // registered with it.
        try (LookupService lookup = LookupService.start("localhost", new LookupLocator(lookupURL).getPort())) {
            lookup.register(jobManager);
            try {
                // A freshly made key pair was never published, so its signature is refused with
                // UnauthorisedUserException and no administrator is created.
                registrar(lookupURL, "jm-admin", new SignatureModuleKeyPairImpl()).findJobManagerAndAddAdmin();
                fail();
            } catch (final AdminUserRegistrar.RegistrationException e) {
                assertTrue(e.getCause() instanceof UnauthorisedUserException);
                assertFalse(jobManager.userExists(jobManager.getAdminUserIdentity()));
            }
            registrar(lookupURL, "jm-admin", published).findJobManagerAndAddAdmin();
            assertTrue(jobManager.userExists(jobManager.getAdminUserIdentity()));
            try {
                // A name with no registered job manager fails at the finding step, before any
                // credentials are sent.
                registrar(lookupURL, "nowhere", published).findJobManagerAndAddAdmin();
                fail();
            } catch (final AdminUserRegistrar.RegistrationException e) {
                assertTrue(e.getCause() instanceof JobManagerFinder.JobManagerFindException);
            }
        }
    }

    /**
     * Each registrar signs with the given pair's signer, and uses the same password.
     */
    private static AdminUserRegistrar registrar(final String lookupURL, final String name, final SignatureModuleKeyPairImpl keys) {
        final AdminUserRegistrar registrar = new AdminUserRegistrar(lookupURL, name, keys.getSigner());
        registrar.setAdminPassword("pw".toCharArray());
        return registrar;
    }

    private static int freePort() throws Exception {
        // The socket is closed before the port is returned, so the port is free to bind again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
