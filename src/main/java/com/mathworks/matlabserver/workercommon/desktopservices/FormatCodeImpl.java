/*
 * Builds a response holding nothing but the request's uuid, without any call into MATLAB.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.matlabserver.internalservices.code.FormatCodeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.code.FormatCodeResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.FormatCode;

/**
 * The request carries no code, so there is nothing to format: the response only answers it.
 */
public class FormatCodeImpl implements FormatCode {
    @Override
    public FormatCodeResponseMessageDO formatCode(FormatCodeRequestMessageDO request) {
        FormatCodeResponseMessageDO response = new FormatCodeResponseMessageDO();
        // The uuid lets the client match this response to its request.
        response.setUuid(request.getUuid());
        return response;
    }
}
