/*
 * Declares one synchronous call that maps a format request message to a response message.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.code.FormatCodeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.code.FormatCodeResponseMessageDO;

/**
 * Interface to access the FormatCode web service.
 *
 */
public interface FormatCode {
    /**
     * DesktopServicesFacade inherits this.
     */
    FormatCodeResponseMessageDO formatCode(FormatCodeRequestMessageDO request);
}
