/*
 * Abstract, serializable holder of a service's name and host name, both fixed at construction.
 * Subclasses add their own details, and because the class is abstract, only their instances exist.
 */
package com.mathworks.toolbox.distcomp.service;

import java.io.Serializable;

/**
 * What a cluster service tells about itself when its host's status is asked for: its name and
 * the host it runs on.
 */
public abstract class NodeInfo implements Serializable {

    /**
     * Subclasses that are serialized need their own serialVersionUID as well.
     */
    private static final long serialVersionUID = 1L;

    private final String fName;
    private final String fHostName;

    protected NodeInfo(final String name, final String hostName) {
        fName = name;
        fHostName = hostName;
    }

    public String getName() {
        return fName;
    }

    public String getHostName() {
        return fHostName;
    }
}
