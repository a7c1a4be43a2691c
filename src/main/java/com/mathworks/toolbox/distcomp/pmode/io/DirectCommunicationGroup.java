/*
 * Moves messages between the instances of a session. A sender frames one Envelope per next hop and
 * queues it on the single sender thread. The reader thread selects over all channels and rebuilds
 * each frame from its header and payload. Each envelope that arrives is forwarded, consumed as
 * topology traffic, or handed to the dispatcher executor. The link map and the routing table
 * change together under the fLinks lock, while observers and the error handler are called outside
 * it. A lost link is removed once, every instance that becomes unreachable is pruned, and the
 * remaining neighbours and observers are told.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The communication group of a session: one connection to each neighbouring instance, over which
 * messages travel framed by {@link Messages}. Instances that are not neighbours are reached
 * through one: every new connection is announced to the neighbours with a {@link TopologyMessage},
 * and the {@link RoutingTable} picks the next hop for each destination. In a pool the labs
 * connect to the client only, and a message from one lab to another goes through the client.
 * <p>
 * One thread reads all connections (they are non-blocking) and one thread writes, so a slow
 * reader at one end never stops this end from reading. Messages that arrive before the
 * dispatcher is set are kept and handed over, in order, once it is.
 */
public final class DirectCommunicationGroup implements CommunicationGroup {
    /**
     * The pause when a write accepted no bytes, so the sender thread does not spin: 200
     * microseconds, which is 200,000 nanoseconds.
     */
    private static final long WRITE_WAIT_NANOS = TimeUnit.MICROSECONDS.toNanos(200);
    /**
     * The longest time closeStreams waits for queued writes and the close task to finish.
     */
    private static final long CLOSE_WAIT_SECONDS = 10;

    private final Instance fLocalInstance;
    private final ErrorHandler fErrorHandler;
    private final ObservableMessageRegistry fRegistry;
    /**
     * Maps each destination to the neighbour that is its next hop; it is read and changed only
     * under the fLinks lock.
     */
    private final RoutingTable fRoutingTable;
    /** The neighbours, in the order their connections were added. Guarded by itself. */
    private final Map<Instance, Link> fLinks = new LinkedHashMap<>();
    /**
     * Copy-on-write, so observers can be notified without a lock while other threads add or remove
     * them.
     */
    private final List<CommunicationObserver> fObservers = new CopyOnWriteArrayList<>();
    /**
     * Records which neighbours answered this instance's topology announcements. build registers
     * the initial neighbours as expected responders, and setDispatcher returns the tracker as an
     * Awaitable.
     */
    private final ResponseTracker<Instance> fTopologyResponses = new ResponseTracker<>();

    private final Selector fSelector;
    /**
     * Links added from other threads wait here for the reader thread to register them, because
     * registering a channel while another thread is blocked in select on the same selector can
     * block.
     */
    private final Queue<Link> fLinksToRegister = new ConcurrentLinkedQueue<>();
    /**
     * A single thread, so frames are written in the order they were queued and two frames never
     * interleave on a connection.
     */
    private final ExecutorService fSender;

    /** Guards the dispatcher and the messages kept until it is set. */
    private final Object fDispatchLock = new Object();
    /**
     * Null until setDispatcher is called; while it is null, received messages go to fUndispatched.
     */
    private Dispatcher<Message> fDispatcher;
    private ExecutorService fDispatchExecutor;
    /**
     * Message and source pairs, in arrival order.
     */
    private final List<Pair<Message, Instance>> fUndispatched = new LinkedList<>();

    /**
     * Set on the sender thread by the close task; the reader loop and the loss paths check it so
     * that a normal shutdown is not reported as a failure.
     */
    private volatile boolean fClosed = false;

    /**
     * Builds the group over the given connections. Called by name through
     * {@link CommunicationGroup.CommunicationGroupBuilder}.
     */
    public static DirectCommunicationGroup build(final ErrorHandler errorHandler,
                                                 final ObservableMessageRegistry messageRegistry,
                                                 final Connection[] connections,
                                                 final Instance localInstance) {
        final DirectCommunicationGroup group = new DirectCommunicationGroup(errorHandler, messageRegistry, localInstance);
        for (Connection connection : connections) {
            group.addConnection(connection);
        }
        // Set after all initial connections are added, so the expected responders are exactly the
        // neighbours that addConnection announced itself to.
        group.fTopologyResponses.setExpectedResponders(group.getConnectedInstances());
        return group;
    }

    private DirectCommunicationGroup(final ErrorHandler errorHandler,
                                     final ObservableMessageRegistry messageRegistry,
                                     final Instance localInstance) {
        fLocalInstance = localInstance;
        fErrorHandler = errorHandler;
        fRegistry = messageRegistry;
        fRoutingTable = new RoutingTable(localInstance);
        try {
            fSelector = Selector.open();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to open a selector for " + localInstance, e);
        }
        // Daemon threads, so a group that is never closed does not keep the JVM alive;
        // closeStreams checks this name prefix.
        fSender = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory("DirectCommunicationGroup sender-", Log.LOGGER));
        // Started before any link exists; it blocks in select until addConnection queues a link
        // and calls wakeup.
        final Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "DirectCommunicationGroup reader");
        reader.setDaemon(true);
        reader.start();
    }

    // -- CommunicationGroup

    @Override
    public Awaitable setDispatcher(final Dispatcher<Message> dispatcher, final ExecutorService executor) {
        // received takes the same lock, so a message that arrives while the backlog drains waits
        // until the backlog has been submitted, and arrival order is kept.
        synchronized (fDispatchLock) {
            fDispatcher = dispatcher;
            fDispatchExecutor = executor;
            // Each pending message is submitted to the executor, not run here; order holds only as
            // far as the executor runs tasks in order.
            for (Pair<Message, Instance> pending : fUndispatched) {
                dispatchLocked(pending.getFirst(), pending.getSecond());
            }
            fUndispatched.clear();
        }
        // The same tracker on every call; the caller can wait on it for the neighbours' answers to
        // the initial topology.
        return fTopologyResponses;
    }

    @Override
    public void addConnection(final Connection connection) {
        final Instance remote = connection.getRemoteInstance();
        final Link link = new Link(connection);
        final List<Instance> known;
        final List<Link> others;
        synchronized (fLinks) {
            // Read before the new link is put and with the new neighbour taken out, so known lists
            // the other reachable instances to announce to it, and others holds only the links
            // that existed before.
            known = knownInstances();
            known.remove(remote);
            others = new ArrayList<>(fLinks.values());
            fLinks.put(remote, link);
            // Records the remote as reachable directly, so that route can find its link at once.
            fRoutingTable.handleTopologyMessage(
                TopologyMessage.buildConnectionEstablished(Collections.singletonList(remote), fLocalInstance));
        }
        Log.LOGGER.log(DistcompLevel.THREE, fLocalInstance + " connected to " + remote + " by " + connection.getLogString());
        // The reader thread registers the channel; wakeup makes a blocked select return so the
        // queue is drained.
        fLinksToRegister.add(link);
        fSelector.wakeup();
        // The new neighbour learns what can be reached through this instance, and the others
        // learn that it can be reached through this instance.
        sendTopology(link, TopologyMessage.buildConnectionEstablished(known, fLocalInstance));
        for (Link other : others) {
            sendTopology(other, TopologyMessage.buildConnectionEstablished(Collections.singletonList(remote), fLocalInstance));
        }
        // known was taken before this connection, so an instance already reachable through another
        // neighbour is not announced to observers again.
        if (!known.contains(remote)) {
            notifyEstablished(Collections.singletonList(remote));
        }
    }

    @Override
    public void removeInstance(final Instance instance) {
        final Link link;
        synchronized (fLinks) {
            link = fLinks.get(instance);
        }
        // The link is closed before the instance is forgotten, so later read or write failures on
        // it are treated as expected and not reported.
        if (link != null) {
            link.closeQuietly();
        }
        forget(Collections.singletonList(instance), null, false);
    }

    /**
     * The observer is told at once of the instances that can already be reached.
     */
    @Override
    public void addCommunicationObserver(final CommunicationObserver communicationObserver) {
        final List<Instance> known;
        synchronized (fLinks) {
            // Added under the same lock as the read of the known set, so an instance learned at
            // the same time is reported either here or by notifyEstablished and is never missed;
            // it may be reported by both.
            fObservers.add(communicationObserver);
            known = knownInstances();
        }
        // Called outside the lock, so the observer can call back into the group.
        for (Instance instance : known) {
            communicationObserver.communicationEstablished(instance);
        }
    }

    @Override
    public void removeCommunicationObserver(final CommunicationObserver communicationObserver) {
        fObservers.remove(communicationObserver);
    }

    // -- OutputGroup

    @Override
    public void closeStreams() {
        // fClosed is set by the close task, so this returns early only once that task has run; a
        // second call before then is rejected by the shut-down sender and runs the close task
        // itself.
        if (fClosed) {
            return;
        }
        // Messages already queued are written before the connections close.
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                fClosed = true;
                final List<Link> links;
                synchronized (fLinks) {
                    links = new ArrayList<>(fLinks.values());
                }
                for (Link link : links) {
                    link.closeQuietly();
                }
                try {
                    fSelector.close();
                } catch (IOException e) {
                    Log.LOGGER.log(DistcompLevel.THREE, "Failed to close the selector", e);
                }
            }
        };
        try {
            // Queued behind every pending write, so those frames reach their connections first;
            // shutdown lets the sender thread stop once the queue is empty.
            fSender.execute(close);
            fSender.shutdown();
            // On the sender thread itself the close task cannot start until this call returns, so
            // waiting would only run out the full timeout.
            if (!Thread.currentThread().getName().startsWith("DirectCommunicationGroup sender-")) {
                fSender.awaitTermination(CLOSE_WAIT_SECONDS, TimeUnit.SECONDS);
            }
        } catch (RejectedExecutionException e) {
            // The sender is already shut down, so the close runs on the calling thread.
            close.run();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the close task may still be pending on the sender.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void sendTo(final List<Instance> recipients, final Message message) throws NoSuchDestinationException {
        route(fLocalInstance, recipients, message);
    }

    @Override
    public void sendTo(final List<Instance> recipients, final ObservableMessage message,
                       final MessageObserver messageObserver) throws NoSuchDestinationException {
        // Checked before the observer is registered, so an unknown recipient throws without
        // leaving an observer waiting for returns.
        checkKnown(recipients);
        fRegistry.addReturnMessageObserver(message, recipients, messageObserver);
        // The observer gets its own copy of the recipient list.
        messageObserver.expectReturnsFrom(message.getSequenceNumber(), new ArrayList<>(recipients));
        route(fLocalInstance, recipients, message);
    }

    @Override
    public void sendTo(final Instance recipient, final Message message) throws NoSuchDestinationException {
        sendTo(Collections.singletonList(recipient), message);
    }

    @Override
    public void sendTo(final Instance recipient, final ObservableMessage message,
                       final MessageObserver messageObserver) throws NoSuchDestinationException {
        sendTo(Collections.singletonList(recipient), message, messageObserver);
    }

    @Override
    public List<Instance> getConnectedInstances() {
        synchronized (fLinks) {
            // A snapshot in the order the connections were added; later changes do not show in it.
            return Collections.unmodifiableList(new ArrayList<>(fLinks.keySet()));
        }
    }

    @Override
    public Instance getLocalInstance() {
        return fLocalInstance;
    }

    // -- ReturnGroup

    @Override
    public void returnTo(final Instance recipient, final ReturnMessage message) throws NoSuchDestinationException {
        sendTo(Collections.singletonList(recipient), message);
    }

    @Override
    public void returnTo(final List<Instance> recipients, final ReturnMessage message) throws NoSuchDestinationException {
        sendTo(recipients, message);
    }

    @Override
    public String toString() {
        return "DirectCommunicationGroup{" + fLocalInstance + ", neighbours=" + getConnectedInstances() + '}';
    }

    // -- Sending

    /** Every instance this group can reach, this one left out. */
    private List<Instance> knownInstances() {
        // A fresh copy, so callers may change it; any entry for the local instance is removed.
        final List<Instance> known = new ArrayList<>(fRoutingTable.getAllKnownInstances());
        known.remove(fLocalInstance);
        return known;
    }

    /**
     * route calls this with fLinks already held; the lock is reentrant, and the check and the hop
     * lookup see the same routing state.
     */
    private void checkKnown(final Collection<Instance> recipients) {
        synchronized (fLinks) {
            final List<Instance> known = knownInstances();
            for (Instance recipient : recipients) {
                if (!known.contains(recipient)) {
                    throw new UnableToSendDueToNoAddressBookEntryException(recipient);
                }
            }
        }
    }

    /**
     * Sends the message from source to the destinations, each through its next hop; a hop that
     * leads to several destinations gets the message once.
     */
    private void route(final Instance source, final List<Instance> destinations, final Message message) {
        // Stamps the original sender on a command that has none, so the receiver can return
        // results to it; a forwarded command already carries one and keeps it.
        if (message instanceof MCommand && ((MCommand) message).getSourceProcess() == null) {
            ((MCommand) message).setSourceProcess(source);
        }
        // The linked map keeps hops in first-seen order. For example, destinations A, B, C where A
        // and C route through neighbour N and B through M give N to [A, C], then M to [B], so two
        // frames are written.
        final Map<Link, List<Instance>> byHop = new LinkedHashMap<>();
        synchronized (fLinks) {
            checkKnown(destinations);
            for (Instance destination : destinations) {
                final Pair<Collection<Instance>, Collection<Instance>> hops =
                    fRoutingTable.mapDestinations(Collections.singletonList(destination));
                // The first collection of the routing result holds the next hop; if it is empty,
                // or the hop has no link, the destination cannot be reached.
                final Link link = hops.getFirst().isEmpty() ? null : fLinks.get(hops.getFirst().iterator().next());
                if (link == null) {
                    throw new UnableToSendDueToNoAddressBookEntryException(destination);
                }
                if (!byHop.containsKey(link)) {
                    byHop.put(link, new ArrayList<Instance>());
                }
                byHop.get(link).add(destination);
            }
        }
        // Framing and queueing happen outside the lock, so a slow serialization does not hold up
        // the reader or other senders.
        for (Map.Entry<Link, List<Instance>> hop : byHop.entrySet()) {
            final HeaderPayload framed;
            try {
                // Each hop gets its own envelope listing only the destinations behind it, so the
                // hop does not route to the others again.
                framed = Messages.createHeaderPayloadForSend(new Envelope(source, hop.getValue(), message));
            } catch (IOException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "Unable to frame " + message, e);
                // A framing failure is reported against that hop, and the remaining hops are still
                // served.
                fErrorHandler.writeError(hop.getKey().fRemote, e);
                continue;
            }
            // Only queues the frame; the write happens later on the sender thread, so a connection
            // failure reaches the error handler rather than the caller.
            hop.getKey().enqueue(framed);
        }
    }

    private void sendTopology(final Link link, final TopologyMessage message) {
        try {
            // Routed like any message, so a link already dropped from the map shows up as
            // NoSuchDestinationException and is only logged.
            route(fLocalInstance, Collections.singletonList(link.fRemote), message);
        } catch (NoSuchDestinationException e) {
            Log.LOGGER.log(DistcompLevel.FOUR, "No longer connected to " + link.fRemote, e);
        }
    }

    // -- Receiving

    private void readLoop() {
        try {
            // Registration happens here, between selects, since this thread cannot be inside
            // select while it registers.
            while (!fClosed) {
                Link newLink;
                while ((newLink = fLinksToRegister.poll()) != null) {
                    register(newLink);
                }
                // Blocks until a channel is readable or addConnection calls wakeup; it may return
                // with no keys selected.
                fSelector.select();
                for (SelectionKey key : fSelector.selectedKeys()) {
                    read((Link) key.attachment());
                }
                // Cleared by hand, because the selector never removes keys from the selected set
                // itself.
                fSelector.selectedKeys().clear();
            }
        } catch (IOException | ClosedSelectorException e) {
            if (!fClosed) {
                Log.LOGGER.log(DistcompLevel.ONE, "The reader of " + fLocalInstance + " stopped", e);
                fErrorHandler.communicationError(new IOError(e));
            }
        }
    }

    private void register(final Link link) {
        try {
            // Non-blocking mode is needed to register with the selector, and it makes a read with
            // no data return 0 instead of stalling the loop.
            link.fConnection.getSelectableChannel().configureBlocking(false);
            link.fConnection.getSelectableChannel().register(fSelector, SelectionKey.OP_READ, link);
        } catch (IOException e) {
            lost(link, e);
            return;
        }
        // A secure connection may already hold decrypted data that no select would report.
        read(link);
    }

    private void read(final Link link) {
        try {
            // true means end of stream: the connection is treated as lost, but no read error is
            // reported.
            if (link.handleSelect()) {
                lost(link, new IOException("The connection to " + link.fRemote + " was closed"));
            }
        } catch (IOException | RuntimeException e) {
            // A link closed on purpose fails its reads as expected, so nothing is reported.
            if (!link.fClosed) {
                fErrorHandler.readError(link.fRemote, e);
                link.closeQuietly();
                lost(link, e);
            }
        }
    }

    private void received(final Envelope envelope, final Link from) {
        final Message message = envelope.fMessage;
        // Works on a copy; removing the local instance both tells whether the message is for this
        // instance and leaves the destinations to pass on.
        final List<Instance> onward = new ArrayList<>(envelope.fDestinations);
        final boolean forMe = onward.remove(fLocalInstance);
        if (!onward.isEmpty()) {
            try {
                // Forwarded with the original source, so the final receiver sees who sent it, not
                // this hop.
                route(envelope.fSource, onward, message);
            } catch (NoSuchDestinationException e) {
                Log.LOGGER.log(DistcompLevel.TWO, "Unable to forward " + message + " from " + envelope.fSource, e);
            }
            // A message that is only passing through is not dispatched here, so its buffers are
            // freed once route has queued it onward.
            if (!forMe && message instanceof BufferTransferrable) {
                ByteBufferHandle.freeBuffers(((BufferTransferrable) message).getByteBuffers());
            }
        }
        if (!forMe) {
            return;
        }
        // Topology messages and their answers are handled by the group itself and never reach the
        // dispatcher.
        if (message instanceof TopologyMessage) {
            handleTopology((TopologyMessage) message, from);
        } else if (message instanceof TopologyReturnMessage) {
            // Counts the sender as having answered one of this instance's topology announcements.
            fTopologyResponses.addResponder(envelope.fSource);
        } else {
            synchronized (fDispatchLock) {
                if (fDispatcher == null) {
                    // Kept with its source until setDispatcher drains the list in arrival order.
                    fUndispatched.add(new Pair<Message, Instance>(message, envelope.fSource));
                } else {
                    dispatchLocked(message, envelope.fSource);
                }
            }
        }
    }

    /**
     * Must be called with fDispatchLock held. The dispatch runs on the executor, so the reader
     * thread goes straight back to reading.
     */
    private void dispatchLocked(final Message message, final Instance source) {
        try {
            fDispatchExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fDispatcher.dispatch(message, source);
                    } catch (RuntimeException e) {
                        Log.LOGGER.log(DistcompLevel.ONE, "The dispatcher rejected " + message + " from " + source, e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // A shut-down or saturated executor is reported to the error handler, and the message
            // is dropped.
            fErrorHandler.executorError(e);
        }
    }

    private void handleTopology(final TopologyMessage message, final Link from) {
        final List<Instance> learned = new ArrayList<>();
        final List<Instance> lost = new ArrayList<>();
        synchronized (fLinks) {
            // before is the reachable set as it was before this message, so learned and lost hold
            // only the changes.
            final List<Instance> before = knownInstances();
            switch (message.getType()) {
                case ESTABLISHED_COMMUNICATION:
                    // Example: before is {A}, and the message says B and C can be reached through
                    // the sender; after the update known is {A, B, C}, so learned is {B, C}.
                    fRoutingTable.handleTopologyMessage(message);
                    learned.addAll(knownInstances());
                    learned.removeAll(before);
                    break;
                case LOST_COMMUNICATION:
                    // A neighbour's own connection is this instance's to judge.
                    lost.addAll(message.getTargets());
                    // Only instances that were known count, and direct neighbours are then taken
                    // out. For example, targets {B, D}, before {A, B, C} and neighbours {A} leave
                    // lost as {B}.
                    lost.retainAll(before);
                    lost.removeAll(fLinks.keySet());
                    break;
            }
        }
        // Answered whatever the type, so the sender's response tracker counts this instance.
        returnTopology(message, from);
        if (!learned.isEmpty()) {
            // Passed to every neighbour except the one it came from, and never about the neighbour
            // itself, so announcements spread outward and stop once nothing is new.
            for (Link other : otherLinks(from)) {
                final List<Instance> news = new ArrayList<>(learned);
                news.remove(other.fRemote);
                if (!news.isEmpty()) {
                    sendTopology(other, TopologyMessage.buildConnectionEstablished(news, fLocalInstance));
                }
            }
            notifyEstablished(learned);
        }
        if (!lost.isEmpty()) {
            // forget also drops whatever was reachable only through the lost instances, and it
            // tells every neighbour, the sender included.
            forget(lost, null, false);
        }
    }

    private void returnTopology(final TopologyMessage message, final Link from) {
        try {
            route(fLocalInstance, Collections.singletonList(from.fRemote), new TopologyReturnMessage(message));
        } catch (NoSuchDestinationException e) {
            Log.LOGGER.log(DistcompLevel.FOUR, "No longer connected to " + from.fRemote, e);
        }
    }

    /**
     * Called with null to get every link.
     */
    private List<Link> otherLinks(final Link except) {
        synchronized (fLinks) {
            final List<Link> others = new ArrayList<>(fLinks.values());
            others.remove(except);
            return others;
        }
    }

    // -- Losing instances

    private void lost(final Link link, final Throwable cause) {
        synchronized (fLinks) {
            // An identity check: only the first report for this exact link acts, and a link
            // already replaced by a newer connection to the same instance is left alone.
            if (fLinks.get(link.fRemote) != link) {
                return;
            }
            fLinks.remove(link.fRemote);
        }
        link.closeQuietly();
        // During shutdown every link fails as it closes, so only removal and closing happen then.
        if (fClosed) {
            return;
        }
        Log.LOGGER.log(DistcompLevel.TWO, fLocalInstance + " lost communication with " + link.fRemote, cause);
        // Only the failure of a direct link reaches the error handler; instances lost behind it
        // are reported to observers only, through forget.
        fErrorHandler.lostCommunication(link.fRemote, cause);
        forget(Collections.singletonList(link.fRemote), cause, true);
    }

    /**
     * Drops the instances, and those that can no longer be reached without them, from the
     * routing table; tells the neighbours and the observers.
     */
    private void forget(final List<Instance> instances, final Throwable cause, final boolean tellNeighbours) {
        final List<Instance> gone = new ArrayList<>();
        synchronized (fLinks) {
            // Taken before any change, so that gone ends up holding only instances that were
            // reachable and no longer are.
            final List<Instance> known = knownInstances();
            fRoutingTable.handleTopologyMessage(TopologyMessage.buildConnectionLost(instances));
            // After the given instances are dropped, any instance the routing table now reports as
            // unreachable is dropped too. For example, if C was reached only through B, losing B
            // makes gone {C} here and {C, B} after the addAll.
            for (Instance instance : knownInstances()) {
                if (!fRoutingTable.mapDestinations(Collections.singletonList(instance)).getSecond().isEmpty()) {
                    gone.add(instance);
                }
            }
            fRoutingTable.handleTopologyMessage(TopologyMessage.buildConnectionLost(gone));
            gone.addAll(instances);
            // Drops instances that were never known, so a repeated loss report gives an empty gone
            // and sends nothing.
            gone.retainAll(known);
        }
        // If nothing changed, or the group is closing, neighbours and observers are not told.
        if (gone.isEmpty() || fClosed) {
            return;
        }
        // Every neighbour is told, including the one that reported the loss.
        for (Link other : otherLinks(null)) {
            sendTopology(other, TopologyMessage.buildConnectionLost(gone));
        }
        for (Instance instance : gone) {
            // The registry, when it also observes communication, is told before the other
            // observers.
            if (fRegistry instanceof CommunicationObserver) {
                ((CommunicationObserver) fRegistry).communicationLost(instance, cause);
            }
            for (CommunicationObserver observer : fObservers) {
                try {
                    observer.communicationLost(instance, cause);
                } catch (RuntimeException e) {
                    Log.LOGGER.log(DistcompLevel.ONE, "CommunicationObserver threw", e);
                }
            }
        }
    }

    private void notifyEstablished(final List<Instance> instances) {
        // Runs on the caller's thread, outside the fLinks lock.
        for (Instance instance : instances) {
            for (CommunicationObserver observer : fObservers) {
                try {
                    observer.communicationEstablished(instance);
                } catch (RuntimeException e) {
                    Log.LOGGER.log(DistcompLevel.ONE, "CommunicationObserver threw", e);
                }
            }
        }
    }

    /**
     * What travels on a connection: the message with the instance that sent it and the
     * destinations it is bound for. Buffers of a buffer-carrying message travel with the envelope.
     */
    private static final class Envelope implements BufferTransferrable {
        private static final long serialVersionUID = 1L;
        private static final ByteBufferHandle[] NO_BUFFERS = new ByteBufferHandle[0];

        private final Instance fSource;
        private final List<Instance> fDestinations;
        private final Message fMessage;

        Envelope(final Instance source, final List<Instance> destinations, final Message message) {
            fSource = source;
            // A copy, so later changes to the caller's list do not change the envelope.
            fDestinations = new ArrayList<>(destinations);
            fMessage = message;
        }

        @Override
        public ByteBufferHandle[] getByteBuffers() {
            // Delegates to the wrapped message, so the framing code sees its buffers as the
            // envelope's; a plain message has none.
            return fMessage instanceof BufferTransferrable ? ((BufferTransferrable) fMessage).getByteBuffers() : NO_BUFFERS;
        }

        @Override
        public void setByteBuffers(final ByteBufferHandle[] buffers) {
            if (fMessage instanceof BufferTransferrable) {
                ((BufferTransferrable) fMessage).setByteBuffers(buffers);
            }
        }
    }

    /**
     * The connection to one neighbour, with the message being read from it.
     */
    private final class Link implements Selectable {
        private final Connection fConnection;
        private final Instance fRemote;
        /**
         * The frame being rebuilt across reads; it is null between messages and touched only by
         * the reader thread.
         */
        private HeaderPayload fIncoming;
        /**
         * Volatile because the reader, the sender and closing threads all read it.
         */
        private volatile boolean fClosed = false;

        Link(final Connection connection) {
            fConnection = connection;
            fRemote = connection.getRemoteInstance();
        }

        @Override
        public Instance getRemoteProcess() {
            return fRemote;
        }

        /**
         * Reads until the connection has nothing more; each complete message is handed on.
         *
         * @return true if the other side closed the connection.
         */
        @Override
        public boolean handleSelect() throws IOException {
            try {
                while (!fClosed) {
                    if (fIncoming == null) {
                        fIncoming = Messages.createHeaderPayloadForReceive();
                    }
                    if (!fIncoming.isHeaderCompletelyTransmitted()) {
                        // A non-blocking read may fill only part of the header; a negative count
                        // means end of stream.
                        final int read = fConnection.read(fIncoming.getHeaderMessage().get());
                        if (read < 0) {
                            return true;
                        }
                        // The header is still partial: zero bytes means the channel has nothing
                        // more for now, so control goes back to select; otherwise the read is
                        // tried again at once.
                        if (!fIncoming.isHeaderCompletelyTransmitted()) {
                            if (read == 0) {
                                return false;
                            }
                            continue;
                        }
                        // The header is complete; the payload buffers are set up from it before
                        // the payload is read.
                        Messages.configurePayload(fIncoming);
                    }
                    if (!fIncoming.isPayloadCompletelyTransmitted()) {
                        // A scattering read into all payload buffers at once.
                        final long read = fConnection.read(buffersOf(fIncoming.getPayloadMessages()));
                        if (read < 0) {
                            return true;
                        }
                        if (!fIncoming.isPayloadCompletelyTransmitted()) {
                            if (read == 0) {
                                return false;
                            }
                            continue;
                        }
                    }
                    final PmodeSerializable message = Messages.interpretCompletedMessage(fIncoming);
                    // Cleared before handing on, so the next pass starts a fresh frame whatever
                    // received does.
                    fIncoming = null;
                    // Everything on the wire is an Envelope; anything else fails with
                    // ClassCastException, which read handles as a read error.
                    received((Envelope) message, this);
                }
                // Reached only when the link was closed during the loop.
                return false;
            } catch (ClassNotFoundException e) {
                // A class that this side cannot load is reported as an I/O failure of this link.
                throw new IOException("Unable to read a message from " + fRemote, e);
            }
        }

        void enqueue(final HeaderPayload framed) {
            try {
                fSender.execute(new Runnable() {
                    @Override
                    public void run() {
                        write(framed);
                    }
                });
            } catch (RejectedExecutionException e) {
                // The sender is shut down, so the frame will never be written and its buffers are
                // freed here.
                free(framed);
            }
        }

        private void write(final HeaderPayload framed) {
            try {
                // A link closed after the frame was queued drops it; finally still frees it.
                if (fClosed) {
                    return;
                }
                final ByteBufferHandle[] handles = framed.getAllMessages();
                final ByteBuffer[] buffers = buffersOf(handles);
                for (ByteBuffer buffer : buffers) {
                    // clear sets each buffer's position to zero and its limit to its capacity
                    // before the write.
                    buffer.clear();
                }
                // next is the first buffer with bytes left, and each gathering write restarts from
                // it. For example, with three buffers, if a write drains buffer 0 and half of
                // buffer 1, next becomes 1.
                int next = 0;
                while (next < buffers.length) {
                    if (fConnection.write(buffers, next, buffers.length - next) == 0) {
                        // The socket buffer is full; wait briefly instead of spinning.
                        LockSupport.parkNanos(WRITE_WAIT_NANOS);
                    }
                    while (next < buffers.length && !buffers[next].hasRemaining()) {
                        next++;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // A failure on a link that is already closed is expected and not reported.
                if (!fClosed) {
                    fErrorHandler.writeError(fRemote, e);
                    closeQuietly();
                    // lost removes the link under the fLinks lock and checks identity, so if the
                    // reader reports the same link at the same time, only one of them acts.
                    lost(this, e);
                }
            } finally {
                // Buffers are freed on every path, whether the frame was written, dropped or
                // failed.
                free(framed);
            }
        }

        @Override
        public void close() throws IOException {
            // Set before the channel closes, so that the read and write failures the close causes
            // are recognised as expected.
            fClosed = true;
            fConnection.close();
        }

        void closeQuietly() {
            try {
                close();
            } catch (IOException e) {
                Log.LOGGER.log(DistcompLevel.FOUR, "Failed to close the connection to " + fRemote, e);
            }
        }
    }

    /**
     * Unwraps each handle's buffer for the channel's scattering and gathering calls.
     */
    private static ByteBuffer[] buffersOf(final ByteBufferHandle[] handles) {
        final ByteBuffer[] buffers = new ByteBuffer[handles.length];
        for (int i = 0; i < handles.length; i++) {
            buffers[i] = handles[i].get();
        }
        return buffers;
    }

    /**
     * Frees both the header and the payload handles of a frame, once the write ends or when the
     * frame cannot be queued.
     */
    private static void free(final HeaderPayload framed) {
        for (ByteBufferHandle handle : framed.getAllMessages()) {
            handle.free();
        }
    }

    /** The reader's failure, passed on as the Error that the error handler expects. */
    private static final class IOError extends Error {
        private static final long serialVersionUID = 1L;

        IOError(final Throwable cause) {
            super(cause);
        }
    }
}
