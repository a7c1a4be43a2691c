package com.mathworks.toolbox.distcomp.control.serviceinfo;

/**
 * The status of a service as a status request finds it.
 */
public enum ServiceStatus {
    /** The service runs. */
    RUNNING,
    /** The service has been started on the host before and does not run now. */
    STOPPED,
    /** The host's cluster daemon could not be asked. */
    UNKNOWN,
    /** The host's cluster daemon is of a version that this one can't work with. */
    UNSUPPORTED_VERSION
}
