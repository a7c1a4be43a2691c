/*
 * Serializable holder with a fixed serialVersionUID, sent along with the test request.
 */
package com.mathworks.toolbox.distcomp.test;

import java.io.Serializable;

/**
 * Data of a two-way communication test, sent to the job manager with the request.
 */
public final class CommTestInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
