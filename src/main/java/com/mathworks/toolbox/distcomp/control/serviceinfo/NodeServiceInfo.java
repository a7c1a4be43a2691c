/*
 * Base for entries about a service that reports node info. A running entry takes its name from
 * that info, while a name-only entry may hold null info with any status. Subclasses give the
 * concrete NodeInfo type.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.service.NodeInfo;

/**
 * A {@link ServiceInfo} about a cluster service that runs, made from what the service told about
 * itself, or about a service known only by name.
 *
 * @param <T> what the kind of service tells about itself
 */
public abstract class NodeServiceInfo<T extends NodeInfo> extends ServiceInfo {

    private static final long serialVersionUID = 1L;

    private final T fNodeInfo;

    /**
     * A service that runs and told about itself.
     */
    protected NodeServiceInfo(final T nodeInfo, final Host host) {
        // Takes the name from nodeInfo and sets the status to RUNNING, so nodeInfo must be
        // non-null here.
        this(nodeInfo.getName(), host, nodeInfo, ServiceStatus.RUNNING);
    }

    /**
     * @param nodeInfo what the service told about itself, or null
     */
    protected NodeServiceInfo(final String serviceName, final Host host, final T nodeInfo, final ServiceStatus status) {
        super(serviceName, host, status);
        // May be null. Callers such as getWorkerHostNames check for null before use.
        fNodeInfo = nodeInfo;
    }

    /**
     * @return what the service told about itself, or null when it is known only by name.
     */
    public T getNodeInfo() {
        return fNodeInfo;
    }
}
