/*
 * Stand-in for the host's input validation: how good a text is.
 */
package com.mathworks.mwswing.validation;

public enum Validity {
    VALID,
    WARNING,
    INVALID
}
