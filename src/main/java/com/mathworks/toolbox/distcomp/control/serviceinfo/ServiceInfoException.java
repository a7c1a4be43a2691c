package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ControlMessageException;

/**
 * A failure to find out about a service.
 */
public abstract class ServiceInfoException extends ControlMessageException {
}
