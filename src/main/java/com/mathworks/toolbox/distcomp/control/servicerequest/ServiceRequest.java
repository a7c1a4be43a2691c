/*
 * Pairs a service name and an action with a host, for whoever processes the request to act on.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

/**
 * A request to perform a {@link ServiceAction} on a named service of a host.
 */
public abstract class ServiceRequest extends Request<ServiceRequestResponse> {

    private final String fServiceName;
    private final ServiceAction fAction;

    public ServiceRequest(final String serviceName, final Host host, final ServiceAction action) {
        super(host);
        fServiceName = serviceName;
        fAction = action;
    }

    public String getServiceName() {
        return fServiceName;
    }

    public ServiceAction getAction() {
        return fAction;
    }
}
