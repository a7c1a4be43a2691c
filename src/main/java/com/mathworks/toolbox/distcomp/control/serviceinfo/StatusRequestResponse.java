package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.MDCSCommandResults;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.RequestResponse;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * The {@link StatusRequestResponse} class represents the class that
 * {@link StatusRequest} will return as a response.
 * A collection of {@link ServiceInfo} byproducts are provided, and there is 
 * also a salient {@link Date} that indicates at what time the information
 * was retrieved.
 *
 */
public class StatusRequestResponse
    extends RequestResponse
    implements MDCSCommandResults {

    private static final long serialVersionUID = 6252512918005879976L;
    
    /**
     * The collection of node host names.
     */
    private Collection<String> fNodes;
    
    /**
     * The collection of {@link ServiceInfo} objects.
     */
    private TreeSet<ServiceInfo> fServiceInfos;
    
    /**
     * The date at which the request response
     * was generated.
     */
    private Date fStartTime;

    /**
     * Creates an unsuccessful instance. This default constructor is necessary for
     * proper <code>java.io.Serializable</code> semantics.
     */
    public StatusRequestResponse() {
        this(false);
    }
    
    public StatusRequestResponse(boolean result) {
        super(result, null);
        // A HashSet keeps each host name once, e.g. two job managers sharing a worker host list
        // that host a single time.
        fNodes = new HashSet<String>();
        // Natural ordering: added ServiceInfo objects must be mutually comparable, a null element
        // throws NullPointerException, and infos that compare equal are kept only once.
        fServiceInfos = new TreeSet<ServiceInfo>();
        // Stamped at construction, so even a failed response carries a time and starts with empty
        // collections.
        fStartTime = new Date(System.currentTimeMillis());
    }
    
    /**
     * Creates a new instance of a {@link StatusRequestResponse} with 
     * the services and their statuses on this host.
     * @param masterInfo {@link JobManagerNodeInfo} object
     * @param workerInfo {@link WorkerNodeInfo} object
     * @param serviceInfo MDCS service {@link MDCSServiceInfo} object
     */
    public static MDCSCommandResults create(JobManagerNodeInfo[] masterInfo, WorkerNodeInfo[] workerInfo, MDCSServiceInfo serviceInfo,
                                            List<ServiceInfo> additionalInfo, int mdceProcessId) {
        StatusRequestResponse statusRequestResponse = new StatusRequestResponse(true);
        // The base service info goes in first. It must be non-null, because its user-specified
        // host name is read right after.
        statusRequestResponse.addServiceInfo(serviceInfo);
        
        // Add each JM and the hosts of its workers
        Host host = new Host(serviceInfo.getUserSpecifiedHostName());
        // Null arrays and null elements are skipped in both loops.
        if (masterInfo != null) {
            for (JobManagerNodeInfo infoItem : masterInfo) {
                if (infoItem != null) {
                    // Always built from the user-specified host name, which never changes across
                    // iterations. Entries differ only in the MDCS host name taken from each node
                    // info.
                    host = new Host(host.getHostname(), infoItem.getHostName());
                    JobManagerServiceInfo jobManagerServiceInfo = new JobManagerServiceInfo(infoItem, host);
                    serviceInfo.addJobManagerName(jobManagerServiceInfo.getServiceName());
                    statusRequestResponse.addServiceInfo(jobManagerServiceInfo);
                    Collection<String> workers = jobManagerServiceInfo.getWorkerHostNames();
                    statusRequestResponse.addNodes(workers);
                }
            }
        }
        
        // Find the JM that the Worker is assigned to
        if (workerInfo != null) {
            for (WorkerNodeInfo infoItem : workerInfo) {
                if (infoItem != null) {
                    host = new Host(host.getHostname(), infoItem.getHostName());
                    WorkerServiceInfo workerServiceInfo = new WorkerServiceInfo(infoItem, host);
                    serviceInfo.addWorkerName(workerServiceInfo.getServiceName());
                    statusRequestResponse.addServiceInfo(workerServiceInfo);
                    // Adds the host of each worker's job manager. The node set therefore covers
                    // worker hosts reported by job managers and job manager hosts reported by
                    // workers.
                    statusRequestResponse.addNode(workerServiceInfo.getJobManagerHostName());
                }
            }
        }
        // additionalInfo must be non-null; TreeSet.addAll throws NullPointerException on a null
        // collection.
        statusRequestResponse.addServiceInfos(additionalInfo);

        return statusRequestResponse;
    }

    /**
     * Returns the date at which this request response was generated.
     *
     * @return The <code>Date</code> at which the request response was generated
     */
    public Date getStartTime() {
        // Returns a copy, so callers cannot change the stored time.
        return (Date) fStartTime.clone();
    }
    
    /**
     * Get the collection of {@link ServiceInfo} objects.
     */
    public Collection<ServiceInfo> getServiceInfos() {
        // The live set is returned, not a copy; changes made by the caller alter this response.
        return fServiceInfos;
    }
    
    void addNode(String node) {
        fNodes.add(node);
    }

    void addNodes(Collection<String> nodes) {
        fNodes.addAll(nodes);
    }
    
    public Collection<String> getNodes() {
        return fNodes;
    }

    void addServiceInfo(ServiceInfo serviceInfo) {
        fServiceInfos.add(serviceInfo);
    }

    void addServiceInfos(Collection<ServiceInfo> serviceInfos) {
        fServiceInfos.addAll(serviceInfos);
    }
}
