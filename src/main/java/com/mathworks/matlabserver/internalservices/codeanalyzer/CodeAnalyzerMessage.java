/*
 * Value holder for one analyzer finding, filled only through its constructor. It has no getters or
 * setters, so its fields are reached by field-based serialization. A finding over columns 4 to 6
 * of the first line has lineNumber 0, startColumn 4 and endColumn 7.
 */
package com.mathworks.matlabserver.internalservices.codeanalyzer;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * One message of the code analyzer about the code it checked.
 */
@ExposeClass
public class CodeAnalyzerMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    private int severity;
    // Zero-based line and start column; the end column is one past the last character.
    private int lineNumber;
    private int startColumn;
    private int endColumn;

    public CodeAnalyzerMessage(String message, int severity, int lineNumber, int startColumn, int endColumn) {
        this.message = message;
        this.severity = severity;
        this.lineNumber = lineNumber;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
    }
}
