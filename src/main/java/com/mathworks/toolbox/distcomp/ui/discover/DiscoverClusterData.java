/*
 * Value pair of a found cluster's name and location, shown through toString.
 */
package com.mathworks.toolbox.distcomp.ui.discover;

/**
 * A cluster found by the Discover Clusters wizard: its name and where it was found (a host on the
 * network, or the cloud).
 */
public final class DiscoverClusterData {
    private final String fName;
    private final String fLocation;

    public DiscoverClusterData(String name, String location) {
        fName = name;
        fLocation = location;
    }

    @Override
    public String toString() {
        // A name and a location become "name (location)".
        return fName + " (" + fLocation + ")";
    }
}
