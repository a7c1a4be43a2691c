/*
 * Declares one synchronous call that turns a Code Analyzer request message into a response
 * message.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.codeanalyzer.CodeAnalyzerRequestMessageDO;
import com.mathworks.matlabserver.internalservices.codeanalyzer.CodeAnalyzerResponseMessageDO;

/**
 * Interface to access the Code Analyzer service.
 *
 */
public interface CodeAnalyzer {
    /**
     * DesktopServicesFacade inherits this method and also declares setCodeAnalyzerService.
     */
    CodeAnalyzerResponseMessageDO getCodeAnalysis(CodeAnalyzerRequestMessageDO request);
}
