package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingColorMapRequestMessageDO;
import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingColorMapResponseMessageDO;

/**
 * Interface for a service that grabs the color definitions for syntax highlighting.
 * 
 */
public interface SyntaxHighlightingColorMap {
    /**
     * This is kept apart from SyntaxHighlighting and is not part of DesktopServicesFacade, so it
     * has to be implemented and obtained on its own.
     */
    SyntaxHighlightingColorMapResponseMessageDO getColorMap(
            SyntaxHighlightingColorMapRequestMessageDO syntaxHighlightingColorMapRequestMessageDO);
}
