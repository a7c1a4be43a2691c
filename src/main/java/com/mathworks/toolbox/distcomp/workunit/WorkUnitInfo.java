/*
 * Serializable snapshot of a work unit's name, state and times, copied in the constructor. Later
 * changes of name or state on the unit are not seen, and none of the unit's data items or storage
 * travel with it.
 */
package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;
import java.util.Date;

/**
 * What the client shows of a job or task in one answer: its name, state and times.
 */
public class WorkUnitInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fName;
    private final int fState;
    private final Date fCreateTime;
    private final Date fStartTime;
    private final Date fFinishTime;

    public WorkUnitInfo(final WorkUnitImpl workUnit) {
        fName = workUnit.getName();
        fState = workUnit.getState();
        fCreateTime = workUnit.getCreateTime();
        // Start and finish stay null if the unit had not reached RUNNING or FINISHED when the
        // snapshot was taken.
        fStartTime = workUnit.getStartTime();
        fFinishTime = workUnit.getFinishTime();
    }

    public String getName() {
        return fName;
    }

    public int getState() {
        return fState;
    }

    public Date getCreateTime() {
        return fCreateTime;
    }

    public Date getStartTime() {
        return fStartTime;
    }

    public Date getFinishTime() {
        return fFinishTime;
    }
}
