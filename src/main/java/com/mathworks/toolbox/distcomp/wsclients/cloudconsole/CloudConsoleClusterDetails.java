/*
 * Holds an immutable snapshot of one cluster's details. The constructor copies the expiry Date and
 * the message list, and the getters for both return new copies, so neither the caller's objects
 * nor the returned ones can change what is stored. The MATLAB version string is wrapped in a
 * MatlabVersionInformation when the object is built. The job manager name is always the cluster
 * name, because the constructor assigns clusterName to both fields.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.webservices.clients.cloudcenter.CloudCenterMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Contains details of a cluster for the CloudCenter
 *
 * @see com.mathworks.toolbox.distcomp.wsclients.cloudconsole.MJSCloudConsoleClient#getClusterDetails(String, String)
 */
public class CloudConsoleClusterDetails {

    /** Cluster name */
    private final String fClusterName;
    
    /** Head node DNS name */
    private final String fHeadNodeDNSName;
    
    /** The URI used to lookup the name of the JobManager */
    private final String fPeerLookupUri;

    /** Cluster state */
    private final String fClusterState;

    /** MATLAB release information */
    private final MatlabVersionInformation fMatlabReleaseVersion;

    /** Number of workers attached to cluster */
    private final int fNumberOfWorkers;

    /** Name of the Job Manager, same as the cluster name */
    private final String fJobManagerName;
    
    /** Name of the termination policy */    
    private final String fTerminationPolicy;

    /** Termination duration (ms) */
    private final long fTerminationDuration;

    /** Expiration date of the cluster or <code>null</code> */
    private final Date fExpiresOn;

	/** Specifies whether the cluster has GPUs. */
	private final boolean fHasGPU;
    
    /** Messages for the cluster */
    private final List<CloudCenterMessage> fMessages;
    

    /**
     * A null expiresOn or a null messages list is kept as null rather than replaced by a default,
     * and getExpiresOn and getMessages then return null. No other argument is checked, so null
     * strings are stored as given.
     */
    public CloudConsoleClusterDetails(String clusterName, String clusterHeadNodeDNSName, String peerLookupURI,
                                      String clusterState, String matlabVersion, String terminationPolicy,
                                      long terminationDuration, int numberOfWorkers, Date expiresOn, 
                                      boolean isGPUEnabled, List<CloudCenterMessage> messages) {
        fClusterName           = clusterName;
        fHeadNodeDNSName       = clusterHeadNodeDNSName; 
        fPeerLookupUri         = peerLookupURI;
        fClusterState          = clusterState;
        // A new Date is made because Date is mutable; sharing the caller's instance would let a
        // later setTime on it change this cluster's expiry.
        fExpiresOn             = null == expiresOn ? null : new Date(expiresOn.getTime());
        fMatlabReleaseVersion  = new MatlabVersionInformation(matlabVersion);
        fNumberOfWorkers       = numberOfWorkers;
        fJobManagerName        = clusterName;
        fTerminationPolicy     = terminationPolicy;
        fTerminationDuration   = terminationDuration;
        fHasGPU 			   = isGPUEnabled;
        // The copy is shallow: the list is new, but its CloudCenterMessage elements are the same
        // objects the caller passed in.
        fMessages = null == messages ? null : new ArrayList<CloudCenterMessage>(messages);
    }

    public String getClusterName() {
        return fClusterName;
    }

    public String getClusterHeadNodeDNSName() {
        return fHeadNodeDNSName;
    }
    
    public String getPeerLookupUri() {
		return fPeerLookupUri;
    }

    public String getClusterState() {
        return fClusterState;
    }

    public MatlabVersionInformation getMatlabReleaseVersion() {
        return fMatlabReleaseVersion;        
    }

    public int getNumberOfWorkers() {
        return fNumberOfWorkers;
    }

    public String getJobManagerName() {
        return fJobManagerName;
    }

    public String getTerminationPolicy() {
        return fTerminationPolicy;
    }

    public long getTerminationDuration() {
        return fTerminationDuration;
    }

    public Date getExpiresOn() {
        // A new Date is returned on each call, so a caller that changes the result does not change
        // the stored expiry.
        return null == fExpiresOn ? null : new Date(fExpiresOn.getTime());
    }

    public boolean hasGPU() {
        return fHasGPU;
    }
    
    public CloudCenterMessage[] getMessages() {
        // A fresh array is built on each call. An empty stored list gives an empty array, and a
        // list stored as null gives null.
        return null == fMessages ? null : fMessages.toArray(new CloudCenterMessage[fMessages.size()]);
    }

    @Override
    public String toString() {
        // fMessages is left out of this string, although the other fields are all printed.
        return "CloudConsoleClusterDetails{" +
                "fClusterName='" + fClusterName + '\'' +
                ", fHeadNodeDNSName='" + fHeadNodeDNSName + '\'' +
                ", fPeerLookupUri='" + fPeerLookupUri + '\'' +
                ", fClusterState='" + fClusterState + '\'' +
                ", fMatlabReleaseVersion=" + fMatlabReleaseVersion +
                ", fNumberOfWorkers=" + fNumberOfWorkers +
                ", fJobManagerName='" + fJobManagerName + '\'' +
                ", fTerminationPolicy='" + fTerminationPolicy + '\'' +
                ", fTerminationDuration=" + fTerminationDuration +
                ", fExpiresOn=" + fExpiresOn +
                ", fHasGPU=" + fHasGPU +
                '}';
    }

}
