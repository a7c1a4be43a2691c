/*
 * Error codes attached to service-control exceptions. Diagnosed failures pick one from the sc
 * output; exceptions built from a cause, or with no arguments, report UNKNOWN.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

public enum WindowsServiceControlError
{
    FAILED_TO_CONTACT_SERVER,
    RPC_CALL_FAILED,
    DID_NOT_RESPOND_IN_TIMELY_FASHION,
    SERVICE_ALREADY_INSTALLED,
    SERVICE_NOT_INSTALLED,
    PERMISSION_DENIED,
    UNKNOWN_USER_OR_BAD_PASSWORD,
    INVALID_BINPATH,
    CANNOT_FIND_FILE,
    MARKED_FOR_DELETION,
    SERVICE_ALREADY_RUNNING,
    UNKNOWN;
}
