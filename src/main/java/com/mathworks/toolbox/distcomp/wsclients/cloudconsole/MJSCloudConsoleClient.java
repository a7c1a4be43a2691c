package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.webservices.clients.cloudcenter.TerminationPolicy;

/**
 * Main Web Services interface for CloudCenter
 */
public interface MJSCloudConsoleClient {
    
    /**
     * Gets the clusters of the current account in CloudCenter.
     *
	 * @param secureToken security token
     * @return array of clusters with basic cluster information
     * @throws WebServiceException if the clusters could not be retrieved
     */
    CloudConsoleClusterInfo[] discoverMyClusters(String secureToken) throws WebServiceException;

    /**
     * Gets details for a cluster
     * @param secureToken security token for the current (active) session
     * @param clusterId cluster ID 
     * @return cluster details
     * @throws WebServiceException if the cluster details could not be retrieved
     */
    CloudConsoleClusterDetails getClusterDetails(String secureToken, String clusterId) throws WebServiceException;
    
	/**
	 * Returns the details of a Hosted Matlab Cluster.
	 *
	 * @param secureToken security token for the current (active) session
	 * @param clusterId  the unique ID of the cluster
	 * @param clusterUrl the URL to get the data from
	 * @return cluster details
	 * @throws com.mathworks.toolbox.distcomp.wsclients.WebServiceException
	 *          if the Hosted Cluster's information could not be retrieved
	 */
	CloudConsoleClusterInfo getHostedDetails(String secureToken, String clusterId, String clusterUrl)
			throws WebServiceException;

	/**
     * Returns the defaults for the Hosted Matlab cluster.
     *
     * @param secureToken security token for the current (active) session
     * @return the cluster defaults.
     * @throws WebServiceException if the defaults could not be retrieved
     */
	HostedClusterDefaults getHostedDefaults(String secureToken) throws WebServiceException;
	
    /**
     * Provisions a hosted cluster.
     * 
     * @param secureToken security token for the current (active) session
     * @param clusterName a cluster name
     * @param userName the owner of the cluster
     * @param matlabRelease the current MATLAB release
     * @param numberOfWorkers the number of workers
     * @return basic cluster information, contains the cluster IDs
     * @throws WebServiceException if the cluster could not be provisioned
     */
    CloudConsoleClusterInfo provisionHostedCluster(String secureToken, String clusterName, 
                                                   String userName, String matlabRelease, 
                                                   int numberOfWorkers) throws WebServiceException;

    /**
     * Defines a new cluster.
     *
     * @param secureToken security token for the current (active) session
     * @param isPremiumCluster  should the cluster be premium
     * @param numberOfWorkers  the number of workers to create
     * @param terminationPolicy   what event should terminate the cluster
     * @param terminationDuration the duration, in milliseconds, before the cluster is terminated
     * @return the created cluster information.
     * @throws WebServiceException if a WS error occurs
     */
    CloudConsoleClusterInfo defineMWHostedCluster(String secureToken, 
                                                  boolean isPremiumCluster, int numberOfWorkers, 
                                                  TerminationPolicy terminationPolicy,
                                                  long terminationDuration) throws WebServiceException;
    
    /**
     * Updates the definitions of a cluster that has already been defined.
     *
     * @param secureToken security token for the current (active) session
     * @param clusterId the cluster ID
     * @param isPremiumCluster if this cluster will be a premium cluster
     * @param numberOfWorkers  number of workers in the cluster
     * @param terminationPolicy   policy for the termination information
     * @param terminationDuration the duration, in milliseconds, before the cluster is terminated
     * @throws com.mathworks.toolbox.distcomp.wsclients.WebServiceException if WS error occurs
     */
     CloudConsoleClusterInfo updateMWHostedCluster(String secureToken, String clusterId,
                                                   boolean isPremiumCluster, int numberOfWorkers,
                                                   TerminationPolicy terminationPolicy, long terminationDuration)
                                                   throws WebServiceException; 


	/**
	 * see docs of {@link #updateMWHostedCluster(String, String, boolean, int, TerminationPolicy, long)}
	 * @throws com.mathworks.toolbox.distcomp.wsclients.WebServiceException if WS error occurs
	 */
	CloudConsoleClusterInfo updateMWHostedCluster(
			String secureToken, String clusterID, int numberOfWorkers,
			TerminationPolicy terminationPolicy, long terminationDuration)
            throws WebServiceException;


    /** see docs of {@link #updateMWHostedCluster(String, String, boolean, int, TerminationPolicy, long)}
     * @throws com.mathworks.toolbox.distcomp.wsclients.WebServiceException if WS error occurs
     */
    CloudConsoleClusterInfo updateMWHostedCluster(String secureToken, String clusterID, 
                                                  int numberOfWorkers) throws WebServiceException;


    
    /**
     * Starts an existing Hosted Matlab cluster in CloudCenter.
     *
     * @param secureToken security token for the current (active) session
	 * @param matlabRelease the release of MATLAB to use for this cluster
	 * @param clusterName   the name of the cluster
     * @throws com.mathworks.toolbox.distcomp.wsclients.WebServiceException if a WS error occurs
     */
    void startCluster(String secureToken, String matlabRelease, String clusterName) throws WebServiceException;

    /**
     * Shuts down a cluster
     *
     * @param secureToken security token for the current (active) session
     * @param clusterID the cluster ID
     * @throws com.mathworks.toolbox.distcomp.wsclients.WebServiceException if a WS error occurs
     */
    void stopCluster(String secureToken, String clusterID) throws WebServiceException;
    
    
    /**
     * Sets the termination policy of the cluster.
	 *
	 * @param policy the policy to be set
     * @throws com.mathworks.toolbox.distcomp.wsclients.WebServiceException if a WS error occurs
     */
	CloudConsoleClusterInfo shutdownOnEvent(String secureToken, String clusterID,
                                            TerminationPolicy policy) throws WebServiceException;


	/**
	 * Sets the termination duration of the cluster.
	 *
	 * @param millis the number of milliseconds before the cluster will be shut down
     * @throws com.mathworks.toolbox.distcomp.wsclients.WebServiceException if a WS error occurs
     */
	CloudConsoleClusterInfo shutdownAfter(String secureToken, String clusterID,
                                          long millis) throws WebServiceException;

	
    /**
     * Deletes a cluster.
     *
     * @param secureToken security token for the current (active) session
     * @param clusterID the cluster ID
     * @throws WebServiceException if a WS error occurs
     */
    void deleteCluster(String secureToken, String clusterID) throws WebServiceException;

    /**
     * Registers a populated cluster info object with CloudCenter.
     *
     * @param secureToken security token for the current (active) session
     * @param clusterInfo details about this cluster
     * @throws WebServiceException if a WS error occurs
     * @return new information about the cluster
     */
    CloudConsoleClusterInfo registerWithCluster(String secureToken, CloudConsoleClusterInfo clusterInfo) throws WebServiceException;
}
