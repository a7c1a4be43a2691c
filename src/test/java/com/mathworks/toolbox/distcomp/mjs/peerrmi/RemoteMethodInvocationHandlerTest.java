/*
 * Sets up two peer sessions over a loopback socket and makes a dynamic proxy of Counter whose
 * calls a RemoteMethodInvocationHandler sends to an object on the serving side. The serving
 * session dispatches incoming calls to an ObjectRegistry; the calling session has no dispatchers.
 * Setup waits for the accepted session, then retries a probe call until the two sides can reach
 * each other. The test checks that results return, that an exception thrown by the object is
 * rethrown to the caller with its message, and that a call after unregistering ends in
 * NoSuchObjectException.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The peer-rmi job: calls to an object of the other side of a peer session on loopback, through
 * the invocation handler's proxy and the serving side's object registry.
 */
public class RemoteMethodInvocationHandlerTest {

    /**
     * The interface the proxy implements and the registered objects serve.
     */
    public interface Counter extends Remote {
        int add(int amount) throws RemoteException;
    }

    public static final class CounterImpl implements Counter {
        /**
         * The running total is kept on the serving side, so successive calls through the proxy add
         * up.
         */
        private int fTotal;

        @Override
        public int add(final int amount) {
            // Negative amounts throw, which gives the test an exception to see come back through
            // the proxy.
            if (amount < 0) {
                throw new IllegalArgumentException("negative amount " + amount);
            }
            fTotal += amount;
            return fTotal;
        }
    }

    /**
     * Synchronized, since the acceptor's callback may add the serving session from another thread
     * while connect polls the list.
     */
    private final List<PeerSession> fSessions = Collections.synchronizedList(new ArrayList<PeerSession>());
    /**
     * One registry: its dispatcher serves incoming calls, and the tests register and unregister
     * objects in it directly.
     */
    private final ObjectRegistry fRegistry = new ObjectRegistry();
    private PeerPassiveAcceptor fAcceptor;
    private Connection fConnection;

    @Before
    public void connect() throws Exception {
        final UUID group = UUID.randomUUID();
        final PeerInstance serving = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(DirectCommunicationGroup.class,
                group, 0, 0, 0, 1, 1, new AcceptorPlainSecurityDescription(), 5000, 1000, 5, JoinInfo.NO_DEADLINE);
        fAcceptor = new PeerPassiveAcceptor("localhost", serving, acceptInfo);
        // Each accepted connection becomes a serving session whose only dispatcher is the
        // registry's, so calls arriving over it reach registered objects.
        fAcceptor.startAccepting(connection -> fSessions.add(new PeerSession(acceptInfo, serving, new PeerSessionFatalErrorHandler(),
                Collections.<PeerDispatcher<? extends Message>>singleton(fRegistry.getDispatcher()), Collections.singletonList(connection))));
        final ServerSocketConnectInfo connectInfo = (ServerSocketConnectInfo) fAcceptor.getInfoToConnect();
        final PeerInstance calling = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        fConnection = new PeerConnector().activelyConnectTo(connectInfo, calling);
        // Waiting for the accept callback puts the serving session first in fSessions and the
        // calling one, added next, last, as proxy relies on.
        while (fSessions.isEmpty()) {
            Thread.sleep(10);
        }
        final PeerSession session = new PeerSession(connectInfo, calling, new PeerSessionFatalErrorHandler(),
                Collections.<PeerDispatcher<? extends Message>>emptySet(), Collections.singletonList(fConnection));
        fSessions.add(session);
        // The session can address the other side once their topology is exchanged: a first call
        // to a probe object is tried until it goes through.
        final ObjectRegistry.ID probe = fRegistry.register(new CounterImpl());
        // Retries for up to 20 s, 100 ms apart, each call with a 10000 timeout; after the deadline
        // the last error is rethrown.
        final long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                proxy(probe, 10000).add(0);
                break;
            } catch (final RuntimeException | RemoteException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        // Removes the probe so it is not left registered while the tests run.
        fRegistry.unregister(probe);
    }

    @After
    public void close() {
        // Closes the acceptor, then shuts down every session normally.
        fAcceptor.close();
        for (final PeerSession session : fSessions) {
            session.normalShutdown();
        }
    }

    private Counter proxy(final ObjectRegistry.ID id, final long timeout) {
        // The last session in the list is the calling one, added after the accepted one.
        final PeerSession calling = fSessions.get(fSessions.size() - 1);
        // The handler addresses fConnection's remote instance and routes every call through the
        // calling session's output group, whatever remote it is given.
        return (Counter) Proxy.newProxyInstance(Counter.class.getClassLoader(), new Class<?>[] {Counter.class},
                new RemoteMethodInvocationHandler(id, fConnection.getRemoteInstance(), remote -> calling.getOutputGroup(), timeout));
    }

    @Test(timeout = 60000)
    public void callsReachTheObjectAndItsExceptionsComeBack() throws Exception {
        final ObjectRegistry.ID id = fRegistry.register(new CounterImpl());
        final Counter counter = proxy(id, 10000);
        // Totals build up on the one remote object: 2, then 2 + 3 = 5.
        assertEquals(2, counter.add(2));
        assertEquals(5, counter.add(3));
        try {
            counter.add(-1);
            fail();
        } catch (final IllegalArgumentException e) {
            assertEquals("negative amount -1", e.getMessage());
        }
        // After unregistering, the same proxy's next call is refused with NoSuchObjectException,
        // and its message names the ID.
        fRegistry.unregister(id);
        try {
            counter.add(1);
            fail();
        } catch (final NoSuchObjectException e) {
            assertEquals("No object is registered as " + id, e.getMessage());
        }
    }
}
