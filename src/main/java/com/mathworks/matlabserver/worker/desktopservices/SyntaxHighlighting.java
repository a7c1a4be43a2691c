/*
 * Declares one call that maps a syntax highlighting request message to a response message.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingRequestMessageDO;
import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingResponseMessageDO;

/**
 * Interface to access the syntax highlighting service.
 *
 */
public interface SyntaxHighlighting {
    /**
     * The request parameter is final, so an implementation cannot reassign it.
     */
    SyntaxHighlightingResponseMessageDO getSyntaxHighlighting(final SyntaxHighlightingRequestMessageDO request);
}
