package com.mathworks.matlabserver.internalservices.compute;

/**
 * The data of a compute session.
 */
public class SessionDO {

    private static final long serialVersionUID = 1L;
}
