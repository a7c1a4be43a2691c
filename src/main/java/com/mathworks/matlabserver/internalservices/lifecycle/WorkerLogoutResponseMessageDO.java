/*
 * Empty response to a worker logout request; the update flag and the fault list all come from
 * AbstractResponseMessageDO.
 */
package com.mathworks.matlabserver.internalservices.lifecycle;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.io.Serializable;

@ExposeClass
public class WorkerLogoutResponseMessageDO extends AbstractResponseMessageDO implements
        Serializable { // TODO: should we use proxy?
    private static final long serialVersionUID = 1L;
}
