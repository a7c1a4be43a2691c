package com.mathworks.toolbox.distcomp.workunit;

import net.jini.id.Uuid;

/**
 * The job manager's record of a job, with the type by which the client knows it.
 */
public class JobImpl extends WorkUnitImpl {

    private static final long serialVersionUID = 1L;

    private final String fMLType;

    public JobImpl(final Uuid id, final String mlType, final String name) {
        super(id, name);
        fMLType = mlType;
    }

    public String getMLType() {
        return fMLType;
    }
}
