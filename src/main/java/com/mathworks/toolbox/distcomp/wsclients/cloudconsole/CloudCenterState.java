package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

/**
 * Cluster lifecycle states. Recorded clusters report STOPPED as the constant's name() string, so
 * renaming a constant changes that string.
 */
public enum CloudCenterState {

    /**
     * Cluster is being defined
     */
    UNDEFINED,

    /**
     * Cluster is being built
     */
    BUILDING,

    /**
     * Cluster is starting
     */
    STARTING,

    /** Cluster is warm */
    WARM,

    /**
     * Cluster is being provisioned
     */
    PROVISIONING,

    /** Cluster up and ready */
    READY,

    /** Cluster is going down */
    STOPPING,

    /** Cluster is down */
    STOPPED,

    /** Unknown state */
    UNKNOWN;

}
