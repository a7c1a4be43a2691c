package com.mathworks.toolbox.distcomp.workunit;

/**
 * The job manager's own access to its jobs or tasks, behind a client's access object.
 */
public interface WorkUnitAccessLocal {
}
