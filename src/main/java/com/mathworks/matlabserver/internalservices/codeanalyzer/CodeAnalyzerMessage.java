package com.mathworks.matlabserver.internalservices.codeanalyzer;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * One message of the code analyzer about the code it checked.
 */
@ExposeClass
public class CodeAnalyzerMessage {

    private static final long serialVersionUID = 1L;
}
