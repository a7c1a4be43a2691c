/*
 * Stand-in for the host's file browser: the kinds of MATLAB code file.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

public enum MFileType {
    SCRIPT, FUNCTION, CLASS
}
