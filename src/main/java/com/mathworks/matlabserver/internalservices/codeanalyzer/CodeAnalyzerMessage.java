package com.mathworks.matlabserver.internalservices.codeanalyzer;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * One message of the code analyzer about the code it checked.
 */
@ExposeClass
public class CodeAnalyzerMessage implements Serializable {

    private static final long serialVersionUID = 1L;
}
