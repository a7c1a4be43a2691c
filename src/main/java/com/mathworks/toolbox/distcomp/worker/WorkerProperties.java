/*
 * An immutable, serializable snapshot of a worker for the client: name, host and busy flag, all
 * set once in the constructor.
 */
package com.mathworks.toolbox.distcomp.worker;

import java.io.Serializable;

/**
 * What the client shows of a worker: its name, its host and whether it is busy.
 */
public class WorkerProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fName;
    private final String fHostName;
    private final boolean fBusy;

    public WorkerProperties(final String name, final String hostName, final boolean busy) {
        fName = name;
        fHostName = hostName;
        fBusy = busy;
    }

    public String getName() {
        return fName;
    }

    public String getHostName() {
        return fHostName;
    }

    public boolean isBusy() {
        return fBusy;
    }
}
