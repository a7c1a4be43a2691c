package com.mathworks.matlabserver.internalservices.file;

/**
 * A lock that a user holds on an open file.
 */
public class FileLockDO {

    private static final long serialVersionUID = 1L;
}
