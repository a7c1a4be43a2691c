/*
 * Builds small in-process topologies of DirectCommunicationGroup over real loopback connections to
 * check forwarding, addressing and failure handling. connect makes one socket connection between
 * two instances using a passive acceptor and a connector. group wraps an instance's connection
 * ends in a group whose dispatcher sends return messages to a ReturnMessageDispatcherImpl and
 * everything else to a queue the test reads. A leaf learns of the other leaf only through the hub,
 * so the tests first wait for that with waitUntilKnown before sending.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.pmode.FatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.ReturnMessageDispatcherImpl;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Three instances: a hub connected to two leaves, which reach each other through it.
 */
public class DirectCommunicationGroupTest {
    /**
     * Every instance made by this test object joins this group; the handshake refuses a peer of
     * another group.
     */
    private final UUID fGroup = UUID.randomUUID();

    /**
     * A command with no content of its own, used only for its sequence number and source.
     */
    private static final class Note extends MCommand {
        private static final long serialVersionUID = 1L;
    }

    /**
     * A final reply; the sequence number passed in is what ties it to the command it answers.
     */
    private static final class Answer extends DefaultFinalReturnMessage {
        private static final long serialVersionUID = 1L;

        Answer(final long sequenceNumber) {
            super(sequenceNumber);
        }
    }

    private PeerInstance instance() {
        // Same protocol and group each time with a fresh random id, so every call gives a distinct
        // instance.
        return new PeerInstance(ProtocolId.TEST, fGroup, UUID.randomUUID());
    }

    /** The two ends of a new connection from the connecting instance to the accepting one. */
    private Connection[] connect(final Instance connecting, final Instance accepting) throws Exception {
        // The acceptor is set up for this group and without encryption.
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
            DirectCommunicationGroup.class, fGroup, 0, 1, new AcceptorPlainSecurityDescription());
        final PeerPassiveAcceptor acceptor = new PeerPassiveAcceptor("localhost", accepting, acceptInfo);
        final BlockingQueue<Connection> accepted = new LinkedBlockingQueue<>();
        // The accepted end arrives on the acceptor's thread, so it is queued and collected below.
        acceptor.startAccepting(accepted::add);
        final Connection connected = new PeerConnector().activelyConnectTo(
            (ServerSocketConnectInfo) acceptor.getInfoToConnect(), connecting);
        // Waits up to ten seconds; after that the accepting end would be null.
        final Connection other = accepted.poll(10, TimeUnit.SECONDS);
        // The acceptor is closed once its one connection has arrived; the connection itself stays
        // open.
        acceptor.close();
        // Index 0 is the connecting end, index 1 the accepting end.
        return new Connection[]{connected, other};
    }

    private static DirectCommunicationGroup group(final Instance local, final List<Connection> connections,
                                                  final BlockingQueue<Pair<Message, Instance>> received) {
        // Each group gets its own error handler and return registry, so nothing is shared between
        // the three instances.
        final FatalErrorHandler errors = new FatalErrorHandler(false);
        final ReturnMessageDispatcherImpl registry = ReturnMessageDispatcherImpl.create(Executors.newSingleThreadExecutor(), errors);
        final DirectCommunicationGroup group = DirectCommunicationGroup.build(errors, registry,
            connections.toArray(new Connection[0]), local);
        // Return messages must go to the registry, which matches them by sequence number to the
        // MessageObserver given to sendTo; only other messages reach the queue.
        group.setDispatcher((message, source) -> {
            if (message instanceof ReturnMessage) {
                registry.dispatch((ReturnMessage) message, source);
            } else {
                received.add(new Pair<>(message, source));
            }
        }, Executors.newSingleThreadExecutor());
        return group;
    }

    @Test
    public void aMessageBetweenLeavesGoesThroughTheHubAndKeepsItsSender() throws Exception {
        final PeerInstance hub = instance();
        final PeerInstance left = instance();
        final PeerInstance right = instance();
        final Connection[] leftToHub = connect(left, hub);
        final Connection[] rightToHub = connect(right, hub);
        final BlockingQueue<Pair<Message, Instance>> atHub = new LinkedBlockingQueue<>();
        final BlockingQueue<Pair<Message, Instance>> atLeft = new LinkedBlockingQueue<>();
        final BlockingQueue<Pair<Message, Instance>> atRight = new LinkedBlockingQueue<>();
        // The hub holds the accepting ends of both connections, and each leaf holds only its
        // connecting end.
        group(hub, Arrays.asList(leftToHub[1], rightToHub[1]), atHub);
        final DirectCommunicationGroup leftGroup = group(left, Collections.singletonList(leftToHub[0]), atLeft);
        final DirectCommunicationGroup rightGroup = group(right, Collections.singletonList(rightToHub[0]), atRight);
        // Right is unknown to left until the hub tells it, and the next test shows that a send to
        // an unknown instance is refused.
        waitUntilKnown(leftGroup, right);

        final Note note = new Note();
        final BlockingQueue<Pair<ReturnMessage, Instance>> answers = new LinkedBlockingQueue<>();
        leftGroup.sendTo(right, note, new MessageObserver() {
            @Override
            public void expectReturnsFrom(final long seqNum, final List<Instance> destinations) {
                // A single send expects exactly one reply, from its one destination.
                assertEquals(Collections.singletonList(right), destinations);
            }

            @Override
            public void completed(final ReturnMessage message, final Instance source) {
                answers.add(new Pair<>(message, source));
            }

            @Override
            public void aborted(final long seqNum, final Instance destination) {
                fail("aborted");
            }
        });
        final Pair<Message, Instance> arrived = atRight.poll(10, TimeUnit.SECONDS);
        assertEquals(note.getSequenceNumber(), ((Note) arrived.getFirst()).getSequenceNumber());
        // Right sees left as the sender, not the hub that relayed the note, and the message
        // carries left as its source process too.
        assertEquals(left, arrived.getSecond());
        assertEquals(left, ((Note) arrived.getFirst()).getSourceProcess());
        // The reply reuses the note's sequence number, which is how left's registry finds the
        // observer and calls completed.
        rightGroup.returnTo(left, new Answer(note.getSequenceNumber()));
        assertEquals(right, answers.poll(10, TimeUnit.SECONDS).getSecond());
        // The hub only relays; its own dispatcher receives nothing.
        assertTrue(atHub.isEmpty());
    }

    @Test
    public void aMessageToAnUnknownInstanceIsRefused() throws Exception {
        final PeerInstance left = instance();
        final PeerInstance right = instance();
        // Left and right are connected directly, so the fresh instance below is in the group yet
        // in neither address book.
        final Connection[] connection = connect(left, right);
        final DirectCommunicationGroup leftGroup = group(left, Collections.singletonList(connection[0]), new LinkedBlockingQueue<>());
        group(right, Collections.singletonList(connection[1]), new LinkedBlockingQueue<>());
        try {
            // sendTo without an observer throws at once for an unknown destination rather than
            // reporting later.
            leftGroup.sendTo(instance(), new Note());
            fail("sent to an unknown instance");
        } catch (UnableToSendDueToNoAddressBookEntryException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("parallel:peermessaging:NoEntryInAddressBook"));
        }
    }

    @Test
    public void losingTheHubAbortsWhatWaitsBehindItAndTellsTheObservers() throws Exception {
        final PeerInstance hub = instance();
        final PeerInstance left = instance();
        final PeerInstance right = instance();
        final Connection[] leftToHub = connect(left, hub);
        final Connection[] rightToHub = connect(right, hub);
        final DirectCommunicationGroup hubGroup = group(hub, Arrays.asList(leftToHub[1], rightToHub[1]), new LinkedBlockingQueue<>());
        final DirectCommunicationGroup leftGroup = group(left, Collections.singletonList(leftToHub[0]), new LinkedBlockingQueue<>());
        group(right, Collections.singletonList(rightToHub[0]), new LinkedBlockingQueue<>());
        // Waits so the send below has a route to right through the hub.
        waitUntilKnown(leftGroup, right);
        final BlockingQueue<Instance> lost = new LinkedBlockingQueue<>();
        leftGroup.addCommunicationObserver(new CommunicationObserver() {
            @Override
            public void communicationLost(final Instance remoteInstance, final Throwable cause) {
                lost.add(remoteInstance);
            }

            @Override
            public void communicationEstablished(final Instance remoteInstance) {
            }
        });
        final BlockingQueue<Instance> aborted = new LinkedBlockingQueue<>();
        // This send is still awaiting its reply when the hub's streams close below.
        leftGroup.sendTo(right, new Note(), new MessageObserver() {
            @Override
            public void expectReturnsFrom(final long seqNum, final List<Instance> destinations) {
            }

            @Override
            public void completed(final ReturnMessage message, final Instance source) {
                fail("completed");
            }

            @Override
            public void aborted(final long seqNum, final Instance destination) {
                aborted.add(destination);
            }
        });
        // Closing the hub's ends cuts left off from the hub and from right, which it reaches only
        // through the hub.
        hubGroup.closeStreams();
        // The pending send is aborted for its destination, right, not for the hub.
        assertEquals(right, aborted.poll(10, TimeUnit.SECONDS));
        // The two losses may be reported in either order, hence the containsAll check.
        final List<Instance> lostInstances = new ArrayList<>(Arrays.asList(lost.poll(10, TimeUnit.SECONDS), lost.poll(10, TimeUnit.SECONDS)));
        assertTrue(lostInstances.toString(), lostInstances.containsAll(Arrays.asList(hub, right)));
        // Once both are lost, left has no connected instances.
        assertEquals(Collections.emptyList(), leftGroup.getConnectedInstances());
    }

    private static void waitUntilKnown(final DirectCommunicationGroup group, final Instance instance) throws Exception {
        final BlockingQueue<Instance> known = new LinkedBlockingQueue<>();
        group.addCommunicationObserver(new CommunicationObserver() {
            @Override
            public void communicationLost(final Instance remoteInstance, final Throwable cause) {
            }

            @Override
            public void communicationEstablished(final Instance remoteInstance) {
                known.add(remoteInstance);
            }
        });
        Instance next;
        // Instances reported first, such as the hub, are skipped; the loop ends at the wanted
        // instance or after ten seconds with no report.
        while ((next = known.poll(10, TimeUnit.SECONDS)) != null && !next.equals(instance)) {
            // keep waiting
        }
        // Fails with null as the actual value when the wanted instance was never reported.
        assertEquals(instance, next);
    }
}
