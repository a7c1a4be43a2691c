/*
 * Serializable marker type with no fields; only its class and serial version are defined.
 */
package com.mathworks.matlabserver.internalservices.router;

import java.io.Serializable;

/**
 * An end point a router can send a user to.
 */
public class EndPointDO implements Serializable {

    private static final long serialVersionUID = 1L;
}
