/*
 * Answers a color map request with the token color map of a newly made MTokenColorMap; the
 * request's contents are not read.
 */
package com.mathworks.matlabserver.worker.services.syntaxhighlighting.impl11b;

import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingColorMapRequestMessageDO;
import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingColorMapResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.SyntaxHighlightingColorMap;
import com.mathworks.widgets.text.mcode.MTokenColorMap;

public class SyntaxHighlightingColorMapImpl implements SyntaxHighlightingColorMap {

    @Override
    public SyntaxHighlightingColorMapResponseMessageDO getColorMap(SyntaxHighlightingColorMapRequestMessageDO request) {
        
        SyntaxHighlightingColorMapResponseMessageDO response = new SyntaxHighlightingColorMapResponseMessageDO();
        // A new mapper is made on each call rather than kept in a field.
        MTokenColorMap colorMapper = new MTokenColorMap();  

        response.setColorMap(colorMapper.getColorMap());
        
        return response;
    }

}
