package com.mathworks.matlabserver.internalservices.router;

/**
 * An end point a router can send a user to.
 */
public class EndPointDO {

    private static final long serialVersionUID = 1L;
}
