/*
 * Common serializable record of one status result: the service name, the host and the status.
 * Subclasses give the type of service, and compareTo uses it for ordering along with the name and
 * host name. toString prints the daemon host name when there is one.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;

import java.io.Serializable;

/**
 * What a status request found out about one service on a host: its name, its host and its status.
 * Infos sort by the kind of service (the host's cluster daemon first), then by name and host.
 */
public abstract class ServiceInfo implements Serializable, Comparable<ServiceInfo> {

    private static final long serialVersionUID = 1L;

    private final String fServiceName;
    private final Host fHost;
    private final ServiceStatus fStatus;

    protected ServiceInfo(final String serviceName, final Host host, final ServiceStatus status) {
        fServiceName = serviceName;
        fHost = host;
        fStatus = status;
    }

    public String getServiceName() {
        return fServiceName;
    }

    public Host getHost() {
        return fHost;
    }

    public ServiceStatus getStatus() {
        return fStatus;
    }

    /**
     * @return the kind of service, or null for the host's cluster daemon.
     */
    protected abstract ServiceType getServiceType();

    @Override
    public int compareTo(final ServiceInfo other) {
        // The daemon has rank -1 and comes first. Other services follow in the declaration order
        // of ServiceType, so reordering that enum changes the sort.
        final int byType = Integer.compare(typeRank(), other.typeRank());
        if (byType != 0) {
            return byType;
        }
        // String.valueOf lets a null name compare as the text "null" instead of throwing.
        final int byName = String.valueOf(fServiceName).compareTo(String.valueOf(other.fServiceName));
        // Ties on type and name are broken by the host name the user gave, so daemons sort by
        // host.
        return byName != 0 ? byName : fHost.getHostname().compareTo(other.fHost.getHostname());
    }

    private int typeRank() {
        return getServiceType() == null ? -1 : getServiceType().ordinal();
    }

    @Override
    public String toString() {
        // Prefers the daemon's own host name and falls back to the host name the user gave.
        final String mdcsHostname = fHost.getMDCSHostname();
        return fServiceName + " | " + (mdcsHostname != null ? mdcsHostname : fHost.getHostname()) + " | " + fStatus;
    }
}
