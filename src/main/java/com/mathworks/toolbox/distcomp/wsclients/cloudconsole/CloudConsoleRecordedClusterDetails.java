package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import java.util.Date;

/**
 * Contains recorded information about a stopped cluster.
 */
public final class CloudConsoleRecordedClusterDetails {
	/**
	 * A recorded cluster is always reported as stopped.
	 */
	private static final CloudCenterState CLUSTER_STATE = CloudCenterState.STOPPED;

	/** Cluster name */
	private final String fClusterName;
	/** Name of the termination policy */
    private final String fTerminationPolicy;
    /** Termination duration (ms) */
	private final long fTerminationDuration;
	/** Number of workers for the cluster*/
	private final Integer fNumberOfWorkers; 
	
    /**
     * Only the name, policy, duration and worker count are kept. State and expiry come from fixed
     * values in the getters.
     */
    public CloudConsoleRecordedClusterDetails(String clusterName, String terminationPolicy,
			long terminationDuration, int numberOfWorkers) {
		fClusterName         = clusterName;
		fTerminationPolicy   = terminationPolicy;
		fTerminationDuration = terminationDuration;
		// The int is boxed into the Integer field. It is never null, because every constructor
		// assigns it from an int.
		fNumberOfWorkers     = numberOfWorkers;
	}

    /**
     * Copy Constructor
     * @param recordedClusterDetails the object to be copied
     */
	public CloudConsoleRecordedClusterDetails(CloudConsoleRecordedClusterDetails recordedClusterDetails) {
		fClusterName         = recordedClusterDetails.getClusterName();
		fTerminationPolicy   = recordedClusterDetails.getTerminationPolicy();
		fTerminationDuration = recordedClusterDetails.getTerminationDuration();
		fNumberOfWorkers     = recordedClusterDetails.getNumberOfWorkers();
	}

    /**
     * Constructor with another cluster details object
     * @param clusterDetails the cluster details
     */
	public CloudConsoleRecordedClusterDetails(CloudConsoleClusterDetails clusterDetails) {
		// Takes only the fields a stopped cluster keeps. Head node, lookup URI, version, GPU flag,
		// expiry and messages are dropped.
		fClusterName         = clusterDetails.getClusterName();
		fTerminationPolicy   = clusterDetails.getTerminationPolicy();
		fTerminationDuration = clusterDetails.getTerminationDuration();
		fNumberOfWorkers     = clusterDetails.getNumberOfWorkers();
		}
    
	public String getClusterName() {
		return fClusterName;
	}

	public String getClusterState() {
		// Always returns "STOPPED", whatever state the source details had.
		return CLUSTER_STATE.name();
	}

	public String getTerminationPolicy() {
        return fTerminationPolicy;
    }

	public long getTerminationDuration() {
		return fTerminationDuration;
	}

	public int getNumberOfWorkers() {
		// Unboxing cannot throw here, because every constructor assigns a value.
		return fNumberOfWorkers;
	}
    
	/**
	 * Since this cluster has already stopped, it will have no expiration date defined
	 *
	 * @return <code>null</code>
	 */
	public Date getExpiresOn() {
		return null;
	}

	@Override
	public String toString() {
    	final StringBuilder sb = new StringBuilder();
    	sb.append("CloudConsoleRecordedClusterDetails{");
    	sb.append(", fClusterName='").append(fClusterName).append('\'');
    	sb.append(", CLUSTER_STATE='").append(CLUSTER_STATE).append('\'');
    	sb.append(", fTerminationPolicy='").append(fTerminationPolicy).append('\'');
        sb.append(", fTerminationDuration=").append(fTerminationDuration);
        sb.append(", fNumberOfWorkers=").append(fNumberOfWorkers);
    	sb.append('}');
    	return sb.toString();
	}
    
}
