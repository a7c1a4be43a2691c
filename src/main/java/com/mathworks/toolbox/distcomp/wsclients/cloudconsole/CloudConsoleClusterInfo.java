/*
 * Carries everything known about one cluster in an account: its id, certificates, CloudCenter
 * host, hosting provider, state, MATLAB version, size, termination settings, expiry, GPU flag and
 * messages. It is built from a message list, a message array, or another instance, and it is never
 * changed after construction. getClusterDetails reduces it to a CloudConsoleClusterDetails,
 * dropping the id, the certificates, the host and the provider. As in that class, each constructor
 * sets the job manager name to the cluster name, and the expiry Date is copied both on the way in
 * and on the way out.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.webservices.clients.cloudcenter.CloudCenterMessage;
import com.mathworks.webservices.clients.cloudcenter.HostingProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Contains data for a cluster associated with the CloudCenter account in context
 */
public class CloudConsoleClusterInfo {

    /** Cluster ID */
    private final String fId;

    /** The client SSL certificate to connect to the JobManager */
    private final String fSSLCertificate;

	/**
	 * Stored as passed to the constructor and returned unchanged by getAppCertificate. It is
	 * printed by toString without the quotes placed around the other strings.
	 */
	private final String fAppCertificate;
    
    /** Name of cluster */
    private final String fClusterName;

    /** CloudCenter root location */
    private final String fCloudCenterHost;
    
    /**
     * The hosting provider that runs this cluster
     */
	private final HostingProvider fHostingProvider;
    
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

    /** Termination duration (in milliseconds) */
    private final long fTerminationDuration;

    /** Expiration date of the cluster or <code>null</code> */
    private final Date fExpiresOn;
    
    /** Specifies whether the cluster has GPUs. */
	private final boolean fHasGPU;

    /** messages to notify the user regarding important events. can be errors, warnings or informational. */
	private final List<CloudCenterMessage> fMessages;

	/**
	 * Several parameters share a name with a field (fId, fClusterName, fClusterState,
	 * fMatlabReleaseVersion, fNumberOfWorkers). The this. prefix is what makes those assignments
	 * reach the fields; without it the parameter would be assigned to itself and the final field
	 * would stay unassigned, which does not compile.
	 */
	public CloudConsoleClusterInfo(String fId, String sslCertificate, String appCertificate, String fClusterName,
			String cloudHost, HostingProvider hostingProvider, String headNodeDNSName, String peerLookupURI, String fClusterState,
			String fMatlabReleaseVersion, String terminationPolicy, long terminationDuration, int fNumberOfWorkers, Date expiresOn,
                                   boolean isGPUEnabled, List<CloudCenterMessage> messages) {
        this.fId                   = fId;
        this.fSSLCertificate       = sslCertificate;
        this.fAppCertificate 	   = appCertificate;
        this.fClusterName          = fClusterName;
        this.fCloudCenterHost      = cloudHost;
		this.fJobManagerName       = fClusterName;
		this.fHostingProvider      = hostingProvider;
		this.fHeadNodeDNSName      = headNodeDNSName;
        this.fPeerLookupUri        = peerLookupURI;
		this.fClusterState         = fClusterState;
		this.fMatlabReleaseVersion = new MatlabVersionInformation(fMatlabReleaseVersion);
		this.fTerminationPolicy    = terminationPolicy;
		this.fTerminationDuration  = terminationDuration;
		this.fNumberOfWorkers      = fNumberOfWorkers;
        this.fExpiresOn            = null == expiresOn ? null : new Date(expiresOn.getTime());
		this.fHasGPU = isGPUEnabled;
        // A shallow copy: later changes to the caller's list do not show here, but the message
        // objects themselves are shared.
        this.fMessages = null == messages ? null : new ArrayList<CloudCenterMessage>(messages);
	}

	/**
	 * Same as the list constructor, except that the messages arrive as an array and the GPU flag
	 * is named hasGpu.
	 */
	public CloudConsoleClusterInfo(String fId, String sslCertificate, String appCertificate, String fClusterName,
			String cloudHost, HostingProvider hostingProvider, String headNodeDNSName, String peerLookupURI, String fClusterState,
			String fMatlabReleaseVersion, String terminationPolicy, long terminationDuration, int fNumberOfWorkers, Date expiresOn,
			boolean hasGpu, CloudCenterMessage[] messages) {
		this.fId                   = fId;
		this.fSSLCertificate       = sslCertificate;
		this.fAppCertificate       = appCertificate;
		this.fClusterName          = fClusterName;
		this.fCloudCenterHost      = cloudHost;
		this.fJobManagerName       = fClusterName;
		this.fHostingProvider      = hostingProvider;
		this.fHeadNodeDNSName      = headNodeDNSName;
		this.fPeerLookupUri        = peerLookupURI;
		this.fClusterState         = fClusterState;
		this.fMatlabReleaseVersion = new MatlabVersionInformation(fMatlabReleaseVersion);
		this.fTerminationPolicy    = terminationPolicy;
		this.fTerminationDuration  = terminationDuration;
		this.fNumberOfWorkers      = fNumberOfWorkers;
		this.fExpiresOn            = null == expiresOn ? null : new Date(expiresOn.getTime());
		this.fHasGPU 			   = hasGpu;
		// Unlike the list constructor, Arrays.asList makes a fixed-size list backed by the
		// caller's array rather than a copy. Writes the caller later makes into that array
		// therefore appear in what getMessages returns.
		this.fMessages             = messages == null ? null : Arrays.asList(messages);
	}

    /**
     * Passing null throws NullPointerException on the first field read. The Date, the message list
     * and the version object are rebuilt, but the hosting provider and the message elements are
     * shared with the source.
     */
    public CloudConsoleClusterInfo(CloudConsoleClusterInfo clusterInfo) {
        this.fId                   = clusterInfo.fId;
        this.fSSLCertificate       = clusterInfo.fSSLCertificate;
        this.fAppCertificate       = clusterInfo.fAppCertificate;
        this.fClusterName          = clusterInfo.fClusterName;
        this.fCloudCenterHost      = clusterInfo.fCloudCenterHost;
		this.fHostingProvider	   = clusterInfo.getHostingProvider();
		this.fJobManagerName       = clusterInfo.fJobManagerName;
        this.fHeadNodeDNSName      = clusterInfo.fHeadNodeDNSName;
        this.fPeerLookupUri        = clusterInfo.fPeerLookupUri;
        this.fClusterState         = clusterInfo.fClusterState;
        // The version object is rebuilt from its string instead of shared. getMatlabVersion can be
        // called safely here because every constructor creates fMatlabReleaseVersion, so it is
        // never null.
        this.fMatlabReleaseVersion = new MatlabVersionInformation(clusterInfo.fMatlabReleaseVersion.getMatlabVersion());
        this.fTerminationPolicy    = clusterInfo.fTerminationPolicy;
        this.fTerminationDuration  = clusterInfo.fTerminationDuration;
        this.fNumberOfWorkers      = clusterInfo.fNumberOfWorkers;
        this.fExpiresOn            = null == clusterInfo.fExpiresOn ? null : new Date(clusterInfo.fExpiresOn.getTime());
		this.fHasGPU 				= clusterInfo.fHasGPU;
        this.fMessages             = null == clusterInfo.fMessages ? null : new ArrayList<CloudCenterMessage>(clusterInfo.fMessages);
    }

    public String getTerminationPolicy() {
        return fTerminationPolicy;
    }

    
    public String getClusterID() {
        return fId;
    }

	public String getSSLCertificate() {
		return fSSLCertificate;
	}

	public String getAppCertificate() {
		return fAppCertificate;
	}

	
    public String getClusterName() {
        return fClusterName;
    }

	/**
	 * @return the CloudCenter host
	 */
    public String getCloudCenterHost() {
        return fCloudCenterHost;
    }

	public HostingProvider getHostingProvider() {
		return fHostingProvider;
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

    public Date getExpiresOn() {
        return null == fExpiresOn ? null : new Date(fExpiresOn.getTime());
    }

    public long getTerminationDuration() {
        return fTerminationDuration;
    }

	public boolean hasGPU() {
		return fHasGPU;
	}

    public CloudCenterMessage[] getMessages() {
        // toArray into a correctly sized array gives a new array on each call. A null list gives
        // null and an empty list gives an empty array.
        return null == fMessages ? null : fMessages.toArray(new CloudCenterMessage[fMessages.size()]);
    }

    /**
     * The expiry and the messages are passed to the CloudConsoleClusterDetails constructor, which
     * copies them again. The returned object is therefore independent of this one's Date and list.
     * The id, the certificates, the host and the hosting provider are not carried over.
     */
    public CloudConsoleClusterDetails getClusterDetails() {
        return new CloudConsoleClusterDetails(fClusterName, fHeadNodeDNSName, fPeerLookupUri, fClusterState,
			        fMatlabReleaseVersion.getMatlabVersion(), fTerminationPolicy, fTerminationDuration,
			        fNumberOfWorkers, fExpiresOn, fHasGPU, fMessages);
    }
    
    @Override
    public String toString() {
        // Prints the id, the certificates, the host and the messages. The hosting provider is not
        // printed.
        return "CloudConsoleClusterInfo{" +
                "fId='" + fId + '\'' +
		        ", fSSLCertificate='" + fSSLCertificate + '\'' +
		        ", fAppCertificate=" + fAppCertificate +
                ", fClusterName='" + fClusterName + '\'' +
                ", fCloudCenterHost='" + fCloudCenterHost + '\'' +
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
                ", fMessages=" + fMessages +
                '}';
    }

}
