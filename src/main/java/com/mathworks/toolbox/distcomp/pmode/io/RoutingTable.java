/*
 * Keeps a graph of which instances can reach which, seeded with the local instance, and answers
 * routing questions from it. Topology messages add vertices and edges when a source reaches
 * targets, and remove the targets when contact is lost. Destination mapping, forward-list
 * filtering and clearing all query or prune that same graph, always relative to the local
 * instance.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A routing table that can calculate the correct next hop for a set of destinations.
 */
final class RoutingTable {
    
    /**
     * Shared by every method here; the local instance is added as its first vertex, and clear
     * never removes it.
     */
    private final TopologyGraph<Instance> fTopologyGraph = new TopologyGraph<Instance>();
    private final Instance fLocalInstance;

    /**
     * Constructs a routing table for a specified instance.
     * @param localInstance The instance to be associated with this routing table.
     */
    RoutingTable(final Instance localInstance) {
        fLocalInstance = localInstance;
        // Adding the local vertex up front lets distance and next-hop queries from it run even
        // before any topology message arrives.
        fTopologyGraph.addVertices(Collections.singleton(fLocalInstance));
    }

    /**
     * Handles a topology change message, updating the table to reflect its contents.
     * @param msg The topology change message to handle.
     */
    void handleTopologyMessage(TopologyMessage msg) {
        final Collection<Instance> targets = msg.getTargets();
        switch (msg.getType()) {
            // The source and targets are added as vertices before the edges, so both ends exist;
            // an established message with targets A and B links the source to each.
            case ESTABLISHED_COMMUNICATION:
                final Instance source = msg.getSource();
                Log.LOGGER.info("Established Connection from " + source + " to " + targets);
                fTopologyGraph.addVertices(Collections.singleton(source));
                fTopologyGraph.addVertices(targets);
                fTopologyGraph.addEdges(source, targets);
                break;
            case LOST_COMMUNICATION:
                Log.LOGGER.info("Lost Connection from to " + targets);
                // Only the targets are removed; the source of a lost-communication message is not
                // used.
                fTopologyGraph.removeVertices(targets);
                break;
        }
    }

    List<Instance> getAllKnownInstances() {
        // Read-only view, so callers cannot change the graph through it.
        return Collections.unmodifiableList(fTopologyGraph.getAllVertices());
    }

    /**
     * Maps the supplied destinations onto suitable next hops as dictated by this routing table.
     *
     * @param destinations The destinations to map.
     *
     * @return The next-hop mapping of the supplied destinations, as computed by the topology graph.
     * 
     * @throws NoSuchDestinationException If any of the supplied destinations are not in the known topology, or if
     *  mapping fails in an unexpected fashion.
     */
    Pair<Collection<Instance>, Collection<Instance>> mapDestinations(Collection<Instance> destinations)
            throws NoSuchDestinationException {
        try {
            // Actually perform the mapping
            return fTopologyGraph.mapNextHopWherePossible(fLocalInstance, destinations);
        } catch (TopologyGraph.NoVertexException nve) {
            // The destinations missing from the graph explain the failure: for destinations {A, B}
            // where only B is unknown, the message names B. If several are unknown, which one is
            // named depends on set iteration order. If none is unknown, a generic routing failure
            // is reported.
            final Set<Instance> noRoute = new HashSet<Instance>(destinations);
            noRoute.removeAll(fTopologyGraph.getAllVertices());

            final BaseMsgID msgID =
                    noRoute.isEmpty() ? new peermessaging.UnexpectedRoutingFailure() : new peermessaging.UnableToFindRoute(noRoute.iterator().next().toString());
            
            final NoSuchDestinationException nsde = new RoutingFailedException(msgID);
            // The graph's exception is kept as the cause so its detail survives.
            nsde.initCause(nve);
            throw nsde;
        }
    }

    /**
     * Filters out hopless forward targets from the supplied list. A hopless forward target will make no further attempt
     * to explore the topological graph.
     *
     * @param remoteInstance The instance from which the message was received.
     * @param possibleTargets The possible forward list for the message
     */
    void filterForwardList(Instance remoteInstance,
                           List<Instance> possibleTargets) {
        // Any target which allows reception of the message while shortening the length to travel
        // is a candidate for a hopless forward
        final Set<Instance> candidateHopless = new HashSet<Instance>();
        // Every target whose distance from the remote sender is no greater than its distance from
        // here is dropped. With remote distance 1 and local distance 2 the target is dropped; with
        // remote 3 and local 1 it is kept for forwarding.
        for(Instance possibleTarget : possibleTargets) {
            double localHopCount, remoteHopCount;
            try {
                remoteHopCount = fTopologyGraph.getDistance(remoteInstance, possibleTarget);
                localHopCount = fTopologyGraph.getDistance(fLocalInstance, possibleTarget);
                
                // If the local hop count wouldn't shorten the journey anymore, then every possible target this remote target can see
                // is no further along the journey than the remote target itself
                if (remoteHopCount <= localHopCount) {
                    candidateHopless.add(possibleTarget);
                }
            } catch (TopologyGraph.NoVertexException nve) {
                // A target the graph cannot measure is also dropped after this warning. The
                // caller's list is changed in place, so afterwards it holds only the remaining
                // targets.
                Log.LOGGER.warning("No route when filtering forwarding list." + nve);
                candidateHopless.add(possibleTarget);
            }
        }

        // We cannot forward to any possible targets that are hopless
        possibleTargets.removeAll(candidateHopless);
    }

    /**
     * Clears the entire routing table, removing all vertices except the local vertex.
     */
    void clear() {
        // All vertices other than the local instance can be removed for cleansing
        final Set<Instance> allInstances = new HashSet<Instance>(fTopologyGraph.getAllVertices());
        // The local instance is kept so the graph always contains it.
        allInstances.remove(fLocalInstance);
        fTopologyGraph.removeVertices(allInstances);
    }

    /**
     * Carries a prebuilt message ID and returns it for both the plain and the localized message.
     */
    private static final class RoutingFailedException extends NoSuchDestinationException {
        private final BaseMsgID fMessageID;
        
        private RoutingFailedException(BaseMsgID msgID) {
            fMessageID = msgID;
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }

    }
}
