/*
 * Declares one synchronous call that maps a request container to a response container.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.cosg.CosgRequestMessageContainerDO;
import com.mathworks.matlabserver.internalservices.cosg.CosgResponseMessageContainerDO;

/**
 * Interface to access the CoSG service.
 */
public interface Cosg {

    /**
     * DesktopServicesFacade inherits this.
     */
    CosgResponseMessageContainerDO handleCosg(CosgRequestMessageContainerDO request);

}
