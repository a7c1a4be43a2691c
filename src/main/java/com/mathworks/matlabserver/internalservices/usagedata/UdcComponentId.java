/*
 * Enumerates component identifiers; inserting or reordering constants changes their ordinal
 * values.
 */
package com.mathworks.matlabserver.internalservices.usagedata;

public enum UdcComponentId {
    APPLICATION_SERVER,
    MATLAB_WORKER,
    LOGIN,
    FIGURE_WINDOW,
    FILE_BROWSER,
    COMMAND_WINDOW,
    EDITOR,
    FILE_SERVICE,
    NONE,
    CLIENT_
}
