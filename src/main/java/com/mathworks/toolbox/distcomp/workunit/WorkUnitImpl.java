package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * The job manager's record of a job or task: its id, name and state. States are ordered as a
 * work unit goes through them.
 */
public abstract class WorkUnitImpl implements Identifiable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATE_PENDING = 0;
    public static final int STATE_QUEUED = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_FINISHED = 3;

    private final Uuid fID;
    private String fName;
    private int fState = STATE_PENDING;

    protected WorkUnitImpl(final Uuid id, final String name) {
        fID = id;
        fName = name;
    }

    @Override
    public Uuid getID() {
        return fID;
    }

    public String getName() {
        return fName;
    }

    public void setName(final String name) {
        fName = name;
    }

    public int getState() {
        return fState;
    }

    public void setState(final int state) {
        fState = state;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + fName + " (" + fID + "), state " + fState;
    }
}
