package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Data structure for containing network nodes and computing the topology of the
 * graph.
 */
public final class TopologyGraph<V> {

    /**
     * Marks a pair in fNext with no known route. findNext returns null when its walk reaches this
     * value.
     */
    private static final int NO_NEXT_VERTEX = -1;

    private static final int INDEXOF_UNKNOWN_ELEMENT = -1;

    private final Map<V, Set<V>> fEdges = new HashMap<>();

    /**
     * A vertex's position in this list is its row and column in fDistance and fNext, so any change
     * here invalidates both tables.
     */
    private final List<V> fVertices = new ArrayList<>();

    // Weighted Distance matrix for each edge. In the case of an unweighted
    // graph, all edges are assigned a weight of 1.
    private double[][] fDistance = null;

    // Next node in route. Must be consistent with fDistance. If
    // fNext[s][t] == n, then fDistance[s][t] == fDistance[s][n] +
    // fDistance[n][t].
    private int[][] fNext = null;

    // If fDistance and fNext are up to date.
    private boolean fTablesValid = false;

    /**
     * Thrown when there is no route between two nodes.
     */
    public static class NoRouteException extends Exception {

        private <V> NoRouteException(final V destination) {
            super("No route to vertex: " + destination);
        }
    }

    /**
     * Thrown when an undiscovered node is used in a query.
     */
    public static class NoVertexException extends Exception {

        private <V> NoVertexException(final V destination) {
            super("No such vertex: " + destination);
        }
    }

    /**
     * Vertices already present are skipped, so adding a known vertex again keeps its existing
     * edges.
     */
    public synchronized void addVertices(Collection<V> vertices) {
        fTablesValid = false;
        for (V vertex : vertices) {
            if (!fVertices.contains(vertex)) {
                fVertices.add(vertex);
            }
            if (!fEdges.containsKey(vertex)) {
                fEdges.put(vertex, new HashSet<V>());
            }
        }
    }

    public synchronized void removeVertices(Collection<V> vertices) {
        fTablesValid = false;
        for (V vertex : vertices) {
            fVertices.remove(vertex);
            fEdges.remove(vertex);
            // Also drops the removed vertex from every other neighbour set, so no remaining edge
            // refers to it.
            for (Set<V> vertexEdges : fEdges.values()) {
                vertexEdges.remove(vertex);
            }
        }
    }

    /**
     * The source must already be a vertex, and so must every target, because the table rebuild
     * uses each target's index directly. Edges act in both directions once the tables are rebuilt.
     */
    public synchronized void addEdges(V source, Collection<V> targets) {
        fTablesValid = false;
        assert fEdges.containsKey(source);
        fEdges.get(source).addAll(targets);
    }

    public synchronized List<V> getAllVertices() {
        // Returns a snapshot, so later changes to the graph do not show in it.
        return Collections.unmodifiableList(new ArrayList<>(fVertices));
    }

    /**
     * Throws NoRouteException if any destination is unreachable. Otherwise it returns the distinct
     * next hops, which may be fewer than the destinations.
     */
    public Collection<V> mapNextHop(V source, Collection<V> destinations)
            throws NoRouteException, NoVertexException {
        Pair<Collection<V>, Collection<V>> hopsAndNonHops =
                mapNextHopWherePossible(source, destinations);
        Collection<V> hopSet = hopsAndNonHops.getSecond();
        if (!hopSet.isEmpty()) {
            throw new NoRouteException(hopSet.iterator().next());
        }
        return hopsAndNonHops.getFirst();
    }

    public Pair<Collection<V>, Collection<V>> mapNextHopWherePossible(V source,
            Collection<V> destinations) throws NoVertexException {
        if (!fVertices.contains(source)) {
            throw new NoVertexException(source);
        }
        if (!fVertices.containsAll(destinations)) {
            // Let's make a pretty error message...
            Set<V> unknownDestinations = new HashSet<>(destinations);
            unknownDestinations.removeAll(fVertices);
            assert !unknownDestinations.isEmpty();
            throw new NoVertexException(unknownDestinations.iterator().next());
        }
        // Notice that the subset of known vertices we are sending to does
        // change, as we may sending to the same intermediate many times.
        Set<V> nextHops = new HashSet<>();
        Set<V> notNextHops = new HashSet<>();
        for (V destination : destinations) {
            V nextHop = findNext(source, destination);
            Log.LOGGER.fine("TopologyGraph: mapped " + destination + " to "
                    + nextHop);
            if (nextHop == null) {
                // The source, not the destination, is recorded here. This set is therefore either
                // empty or holds only the source, and mapNextHop reports that element.
                notNextHops.add(source); // This is our error signal.
            } else {
                nextHops.add(nextHop);
            }
        }
        return new Pair<>(nextHops, notNextHops);
    }

    public synchronized double getDistance(V source, V targ)
            throws NoVertexException {
        updateDistances();
        int sourceIndex = fVertices.indexOf(source);
        int targetIndex = fVertices.indexOf(targ);
        if (sourceIndex == INDEXOF_UNKNOWN_ELEMENT) {
            throw new NoVertexException(source);
        } else if (targetIndex == INDEXOF_UNKNOWN_ELEMENT) {
            throw new NoVertexException(targ);
        }
        // Positive infinity when the two vertices are not connected, and 0 when they are the same
        // vertex.
        return this.fDistance[sourceIndex][targetIndex];
    }

    /**
     * Returns source's neighbour on a shortest route, or source itself when both are the same.
     * Returns null when the destination is unreachable.
     */
    private synchronized V findNext(V source, V destination)
            throws NoVertexException {
        updateDistances();
        int i = fVertices.indexOf(source);
        int k = fVertices.indexOf(destination);
        if (k == INDEXOF_UNKNOWN_ELEMENT) {
            throw new NoVertexException(destination);
        }
        int nextIndex = k;
        // After the rebuild, fNext holds an intermediate vertex rather than the first hop, so walk
        // back until a direct neighbour (distance 1) is reached. For the chain A-B-C,
        // fDistance[A][C] is 2 and fNext[A][C] is B. B is at distance 1, so B is returned.
        while (fDistance[i][nextIndex] > 1.0) {
            nextIndex = fNext[i][nextIndex];
            if (nextIndex == NO_NEXT_VERTEX) {
                // Use 'source' etc here, not i, k etc, because they may not be
                // in firsts, and we're just trying to write an appropriate
                // message.
                Log.LOGGER.warning("TopologyGraph.findNext: no route from "
                        + source + " to " + destination);
                // This is possible. We deal with it upstream.
                return null;
            }
        }
        // Stores the resolved first hop, so the next lookup for this pair stops after one step.
        if (fNext[i][k] != nextIndex) {
            Log.LOGGER.finer("Updating fNext[" + i + "][" + k + "]: "
                    + nextIndex);
            fNext[i][k] = nextIndex;
        }
        return fVertices.get(nextIndex);
    }

    /**
     * Rebuilds only after a change, because the cost is cubic in the vertex count.
     */
    private synchronized void updateDistances() {
        if (!fTablesValid) {
            final int length = fVertices.size();
            fDistance = new double[length][length];
            fNext = new int[length][length];
            // Initialize DISTANCE and NEXT tables.
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < length; j++) {
                    fDistance[i][j] = (i == j) ? 0d : Double.POSITIVE_INFINITY;
                    fNext[i][j] = (i == j) ? i : NO_NEXT_VERTEX;
                }
            }
            // Initialize distances.
            for (int i = 0; i < length; i++) {
                for (V neighbour : fEdges.get(fVertices.get(i))) {
                    int j = fVertices.indexOf(neighbour);
                    // Every edge is treated as undirected with weight 1, whichever side added it.
                    fDistance[i][j] = fDistance[j][i] = 1d;
                    fNext[i][j] = j;
                    fNext[j][i] = i;
                }
            }
            logDistanceTable();
            // Now perform Floyd-Warshall on the distance and next-path matrices
            for (int k = 0; k < length; k++) {
                for (int i = 0; i < length; i++) {
                    for (int j = 0; j < length; j++) {
                        // Any sum involving an infinite entry stays infinite, so unreachable pairs
                        // keep NO_NEXT_VERTEX.
                        if (fDistance[i][k] + fDistance[k][j] < fDistance[i][j]) {
                            fDistance[i][j] = fDistance[i][k] + fDistance[k][j];
                            fNext[i][j] = k;
                        }
                    }
                }
            }
            logDistanceTable();
            fTablesValid = true;
        }
    }

    private void logDistanceTable() {
        final Level level = Level.FINE;
        if (Log.LOGGER.isLoggable(level)) {
            Log.LOGGER.log(level, "Routing Table:\n\n"
                    + getDistanceTableAsString());
        }
    }

    private String getDistanceTableAsString() {
        final int length = fVertices.size();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append("Row[").append(fVertices.get(i)).append("]: ");
            for (int j = 0; j < length; j++) {
                sb.append("(").append(fDistance[i][j]).append(", ")
                        .append(fNext[i][j]).append("), ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}
