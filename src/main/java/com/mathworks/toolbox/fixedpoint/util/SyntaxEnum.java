package com.mathworks.toolbox.fixedpoint.util;

/**
 * Represents an enum type that has both "syntax" and display (formatted) strings.
 */
public interface SyntaxEnum {
    /**
     * Syntax strings go into generated code. Display strings are shown to the user.
     */
    String toSyntaxString();

    String toDisplayString();

    String toString();
}
