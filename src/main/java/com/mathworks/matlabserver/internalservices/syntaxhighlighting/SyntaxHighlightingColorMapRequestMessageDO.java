/*
 * Request message with no fields of its own, carrying only what its compute-request superclass
 * holds when asking for the colour map.
 */
package com.mathworks.matlabserver.internalservices.syntaxhighlighting;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

@ExposeClass
public class SyntaxHighlightingColorMapRequestMessageDO extends AbstractComputeRequestMessageDO {
    private static final long serialVersionUID = 1l;

}
