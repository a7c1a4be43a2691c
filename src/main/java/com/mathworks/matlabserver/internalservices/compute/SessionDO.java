/*
 * Serializable type declaring no fields apart from its serial version id.
 */
package com.mathworks.matlabserver.internalservices.compute;

import java.io.Serializable;

/**
 * The data of a compute session.
 */
public class SessionDO implements Serializable {

    private static final long serialVersionUID = 1L;
}
