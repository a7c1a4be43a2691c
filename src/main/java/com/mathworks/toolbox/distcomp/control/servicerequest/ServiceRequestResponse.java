/*
 * Outcome of a service request, holding the request itself, success, any error, and a note about a
 * problem that did not count as a failure.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

/**
 * The response to a {@link ServiceRequest}: whether the action was done, what failed, and a
 * description of a problem that the request did not count as a failure.
 */
public class ServiceRequestResponse extends RequestResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized. After deserialization getRequest returns null.
     */
    private final transient ServiceRequest fRequest;
    private final String fDescription;

    public ServiceRequestResponse(final ServiceRequest request, final boolean success, final Throwable throwable,
                                  final String description) {
        super(success, throwable);
        fRequest = request;
        fDescription = description;
    }

    public ServiceRequest getRequest() {
        return fRequest;
    }

    /**
     * @return the description of a problem that did not make the request fail, or null
     */
    public String getDescription() {
        return fDescription;
    }
}
